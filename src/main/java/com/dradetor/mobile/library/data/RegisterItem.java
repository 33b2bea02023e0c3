/*
 * Holds one registration entry: integer time, status, number, title, department and room IDs, plus
 * room, doctor, title, doctor ID and department name strings. It can be built from a Parcel, from
 * the comma line read by the String constructor, or by pares from the comma line that toString
 * writes. These two text layouts differ. timeString is carried only through its getter and setter:
 * it is not parceled, printed or parsed.
 */
package com.dradetor.mobile.library.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterItem implements Parcelable {

    /**
     * Reads the six ints and then the five strings in the exact order writeToParcel writes them.
     */
    private RegisterItem(Parcel in) {
        time = in.readInt();
        status = in.readInt();
        no = in.readInt();
        titleID = in.readInt();
        deptID = in.readInt();
        roomID = in.readInt();
        room = in.readString();
        doctor = in.readString();
        title = in.readString();
        doctorIDString = in.readString();
        deptName = in.readString();
    }

    public static final Creator<RegisterItem> CREATOR = new Creator<RegisterItem>() {
        @Override
        public RegisterItem createFromParcel(Parcel in) {
            return new RegisterItem(in);
        }

        @Override
        public RegisterItem[] newArray(int size) {
            return new RegisterItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeInt(status);
        dest.writeInt(no);
        dest.writeInt(titleID);
        dest.writeInt(deptID);
        dest.writeInt(roomID);
        dest.writeString(room);
        dest.writeString(doctor);
        dest.writeString(title);
        dest.writeString(doctorIDString);
        dest.writeString(deptName);

    }

    private int time,status,no,titleID,roomID,deptID;

    private String timeString,room,doctor,title,doctorIDString,deptName;

    public RegisterItem(){}

    public static Creator<RegisterItem> getCreator() {
        return CREATOR;
    }

    /**
     * Returns 1 only when lhs has the smaller roomID, and 0 otherwise: roomIDs 3 and 5 give 1, 5
     * and 3 give 0, and equal IDs give 0. Arguments that are not RegisterItem throw
     * ClassCastException.
     */
    public int compare(Object lhs, Object rhs) {
        RegisterItem lhsRigisterItem = (RegisterItem)lhs;
        RegisterItem rhsRigisterItem = (RegisterItem)rhs;
        if(lhsRigisterItem.roomID < rhsRigisterItem.roomID)
            return 1;
        else
            return 0;

    }

    /**
     * Field 0 is the room and must be integer text, because it is parsed again into roomID. Field
     * 1 is the number and field 2 the department name. status is always set to 2, and titleID
     * stays 0.
     */
    public RegisterItem(String string){
        String[] strlist = string.split(",");

        no = Integer.parseInt(strlist[1]);
        status = 2;
        room = strlist[0];
        roomID = Integer.parseInt(room);
        deptName = strlist[2];


        // A line with more than four fields must have at least ten, since indexes 4, 5, 7, 8 and 9
        // are read. time is field 5 minus one, so "3" gives 2.
        if(strlist.length>4){
            doctor = strlist[7];
            doctorIDString = strlist[8];
            title = strlist[9];
            deptID = Integer.parseInt(strlist[4]);
            time = Integer.parseInt(strlist[5]) - 1;
        }


    }

    /**
     * Expects the eleven fields in toString's order and overwrites this object, returning it for
     * chaining. String.split drops trailing empty fields, so a line whose last field is empty has
     * fewer than eleven entries and throws here.
     */
    public RegisterItem pares(String string){
        String [] items = string.split(",");
        time 		 	= Integer.parseInt(items[0]);
        status 		 	= Integer.parseInt(items[1]);
        no 			 	= Integer.parseInt(items[2]);
        titleID 		= Integer.parseInt(items[3]);
        deptID 			= Integer.parseInt(items[4]);
        roomID 			= Integer.parseInt(items[5]);
        room  		 	= items[6];
        doctor 		 	= items[7];
        title 		 	= items[8];
        doctorIDString 	= items[9];
        deptName 	 	= items[10];
        return this;
    }
    public String toString(){
        // A null string field is written as "null", and a comma inside a name shifts every later
        // field when the line is read back by pares.
        return time+","+status+","+no+","+titleID+","+deptID+","+ roomID +","+ room +","+ doctor +","+ title +","+ doctorIDString+","+ deptName;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getTitleID() {
        return titleID;
    }

    public void setTitleID(int titleID) {
        this.titleID = titleID;
    }

    public int getDeptID() {
        return deptID;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getRoomID() {
        return roomID;
    }

    public void setRoomID(int roomID) {
        this.roomID = roomID;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDoctorIDString() {
        return doctorIDString;
    }

    public void setDoctorIDString(String doctorIDString) {
        this.doctorIDString = doctorIDString;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }


}
