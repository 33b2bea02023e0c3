/*
 * Holds a user's ID, three flags, birth date, password and name. It is saved as a nine-field comma
 * line passed through Des3Util's encrypt by toWriteString. The line is read back by the String
 * constructor, or by the Context constructor from the "user" key of the "UserInfo" preferences.
 * The object also passes through a Parcel, and it builds masked forms of the ID and birthday for
 * display. The context field is neither parceled nor saved.
 */
package com.dradetor.mobile.library.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradetor.mobile.library.common.Des3Util;

import java.util.Locale;

public class UserInfo implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);

        // Each boolean is one byte (1 or 0), read back as true for any nonzero byte; the order
        // must match the Parcel constructor.
        dest.writeByte((byte) (preInput ? 1 : 0));
        dest.writeByte((byte) (havePassword ? 1 : 0));
        dest.writeByte((byte) (isLegal ? 1 : 0));
        dest.writeInt(birthday_Year);
        dest.writeInt(birthday_Month);
        dest.writeInt(birthday_Day);


        dest.writeString(password);
        dest.writeString(userName);

    }

    public UserInfo(Parcel in) {
        userID = in.readString();

        preInput = in.readByte() != 0;
        havePassword = in.readByte() != 0;
        isLegal = in.readByte() != 0;
        birthday_Year = in.readInt();
        birthday_Month = in.readInt();
        birthday_Day = in.readInt();
        password = in.readString();
        userName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public UserInfo(){
        preInput = false;
        isLegal = false;
        havePassword = false;
    }
    /**
     * The decrypted text must hold nine comma fields in toWriteString's order. Any nonzero flag
     * value counts as true, and a comma inside the password or name shifts the later fields.
     */
    public UserInfo(String savedUserPref) {
        String s = Des3Util.getInstance().decrypt(savedUserPref);

        String [] infoArray = s.split(",");

        this.userID = infoArray[0];

        this.preInput = (Integer.parseInt(infoArray[1])==0)?false:true;
        this.havePassword = (Integer.parseInt(infoArray[2])==0)?false:true;
        this.isLegal = (Integer.parseInt(infoArray[3])==0)?false:true;
        this.birthday_Year = Integer.parseInt(infoArray[4]);
        this.birthday_Month = Integer.parseInt(infoArray[5]);
        this.birthday_Day =Integer.parseInt(infoArray[6]);

        this.password = infoArray[7];
        this.userName = infoArray[8];

    }
    public UserInfo(Context context){
        preInput = false;
        isLegal = false;
        havePassword = false;

        SharedPreferences settings = context. getSharedPreferences("UserInfo", 0);
        // The default is a single space, so a missing key trims to empty and parsing is skipped,
        // leaving the defaults set above.
        String pref_userInfo = settings.getString("user", " ");

        if(pref_userInfo.trim().length()>0)
        try {
            String s = Des3Util.getInstance().decrypt(pref_userInfo);

            String [] infoArray = s.split(",");

            this.userID = infoArray[0];

            this.preInput = (Integer.parseInt(infoArray[1])==0)?false:true;
            this.havePassword = (Integer.parseInt(infoArray[2])==0)?false:true;
            this.isLegal = (Integer.parseInt(infoArray[3])==0)?false:true;
            this.birthday_Year = Integer.parseInt(infoArray[4]);
            this.birthday_Month = Integer.parseInt(infoArray[5]);
            this.birthday_Day =Integer.parseInt(infoArray[6]);

            this.password = infoArray[7];
            this.userName = infoArray[8];
        } catch (NullPointerException e) {
            settings.edit().putString("user","").apply();
        }



    }


    private Context context;
    private String userID;
    private boolean preInput,isLegal,havePassword;

    private int birthday_Year,birthday_Month,birthday_Day;
    private String userName,password;

    @Override
    public String toString() {
        // Gives the same nine fields as toWriteString before encryption, with the password in
        // plain text.
        return userID+","+
                (preInput ? 1 : 0)+","+
                (havePassword ? 1 : 0)+","
                +(isLegal ? 1 : 0)+","
                +birthday_Year+","
                +birthday_Month+","
                +birthday_Day+","
                +password+","+
                userName;
    }
    public String toBirthdayString(){
        // 1990, 3 and 7 give "19900307": the month and day are padded to two digits, the year is
        // not.
        return birthday_Year+String.format(Locale.TAIWAN,"%02d",birthday_Month)+String.format(Locale.TAIWAN,"%02d",birthday_Day);
    }

    public String toWriteString() {
        String txt = userID+","+ (preInput ? 1 : 0)+","+(havePassword ? 1 : 0)+","+(isLegal ? 1 : 0)+","+birthday_Year+","+birthday_Month+","+birthday_Day+","+password+","+userName;





        return Des3Util.getInstance().encrypt(txt);
    }

    public String toHideUserIDString(){

        StringBuilder stringBuilder = new StringBuilder();
        // "A123456789" (ten characters) becomes "A12xxx6789", and "ABCDEFG" (six to nine
        // characters) becomes "ABxxxFG". IDs of five characters or fewer are returned as they are.
        if(userID.length() == 10){
            stringBuilder.append(userID.substring(0,3));
            stringBuilder.append("xxx");
            stringBuilder.append(userID.substring(6));
        }else if(userID.length()>5){
            stringBuilder.append(userID.substring(0,2));
            stringBuilder.append("xxx");
            stringBuilder.append(userID.substring(5));
        }else {
            stringBuilder.append(userID);
        }

        return stringBuilder.toString();
    }

    public String toHideBirthdayString() {
        // 1990 and day 7 give "1990/xx/07"; the month is always hidden.
        return birthday_Year+"/xx/"+String.format(Locale.TAIWAN,"%02d",birthday_Day);
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isPreInput() {
        return preInput;
    }

    public void setPreInput(boolean preInput) {
        this.preInput = preInput;
    }

    public boolean isHavePassword() {
        return havePassword;
    }

    public void setHavePassword(boolean havePassword) {
        this.havePassword = havePassword;
    }

    public boolean isLegal() {
        return isLegal;
    }

    public void setLegal(boolean legal) {
        isLegal = legal;
    }

    public int getBirthday_Year() {
        return birthday_Year;
    }

    public void setBirthday_Year(int birthday_Year) {
        this.birthday_Year = birthday_Year;
    }

    public int getBirthday_Month() {
        return birthday_Month;
    }

    public void setBirthday_Month(int birthday_Month) {
        this.birthday_Month = birthday_Month;
    }

    public int getBirthday_Day() {
        return birthday_Day;
    }

    public void setBirthday_Day(int birthday_Day) {
        this.birthday_Day = birthday_Day;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
