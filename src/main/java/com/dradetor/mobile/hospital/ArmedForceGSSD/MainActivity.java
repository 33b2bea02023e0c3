/*
 * Runs the first-launch screen, which collects a 10-character ID, a birth date entered as a year
 * near 0–200 and a password, then checks the ID and date with AuthPatient.auth before moving on to
 * MainMenu. Each input button opens an InputHelper dialog from inputDataDialog, and
 * allFunctionkButtonlistener checks the values and starts the check. A successful check saves the
 * user record to the "setup" preferences and then asks whether to show this page again. That
 * answer goes in the "privacy" key of the "common" preferences, which onCreate reads to decide
 * whether to skip straight to the menu. The share.isGotoNextPage flag decides whether onPause
 * closes the shared object.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.InputHelper;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.common.UnzipAssets;
import com.dradetor.mobile.library.data.UserInfo;
import com.dradetor.mobile.library.his.data.AuthPatientItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.request.AuthPatient;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MainActivity extends CommonFunctionCallBackActivity {
    /**
     * Root layout, searched by tag for the input buttons 1001–1005; only set when the form layout
     * is shown.
     */
    private FrameLayout base;
    private InputHelper inputHelper;
    /**
     * Built up field by field during tag 1011 checks, then completed and saved in the auth
     * callback.
     */
    private UserInfo newUserInfo;
    /**
     * Set from the password input callback, upper-cased; null until the user enters one, and
     * replaced by its enDES form once saved.
     */
    private String password;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Legacy password migration runs before share.changeParent, so the "setup" preferences are
        // settled before any shared code uses them.
        checkPasswordForOld();
        share.changeParent(this.getClass().getSimpleName(), this);
        share.cf.startLog("LOG_SERVICE_API_KEY");
        // Makes sure the doctor files are unpacked before anything reads them.
        checkTeamFile();
        newUserInfo = new UserInfo();
        SharedPreferences sharedPreferences = context.getSharedPreferences("common", Context.MODE_PRIVATE);
        String isHiddenPrivacy = sharedPreferences.getString("privacy", "0");
        // A "privacy" value of "1" means the user chose not to see this page again; any other
        // value, including a missing key read as "0", shows the form. In the skip branch
        // inputHelper and base stay unset and the activity leaves at once.
        if(! isHiddenPrivacy.equals("1")){
            inputHelper = new InputHelper(context);
            setContentView(R.layout.main);
            base = findViewById(R.id.base);
        }else{
            setContentView(R.layout.main_image);
            gotoNextPage();
        }
    }
    protected void onResume() {
        super.onResume();
        share.restart();
    }
    protected void onPause() {
        super.onPause();
        // gotoNextPage sets this flag first, so moving on to MainMenu keeps the shared object open
        // while any other pause closes it.
        if(! share.isGotoNextPage())
            share.close();
    }
    protected void onDestroy() {
        super.onDestroy();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent .KEYCODE_BACK:
                // Back or Home skips to the menu only once share reports this is not the first
                // run.
                if(! share.isFirstTime())
                    gotoNextPage();
                // The key is rewritten to an ordinary digit code so the superclass never gets a
                // Back or Home code and the activity is not closed by it.
                keyCode = KeyEvent.KEYCODE_0;
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void allFunctionkButtonlistener(View v) {
        // Every button passes its action as a numeric tag string; a non-numeric tag throws here.
        final int i = Integer.parseInt(v.getTag().toString());
        String errorMessage = null;
        switch (i) {
            case 1006:{
                RelativeLayout view = findViewById(R.id.privaceView);
                view.setVisibility(View.GONE);
            }break;
            case 1011:{//下一頁
                final Button idButton = base.findViewWithTag("1001");//uid
                // Only the length is checked here (exactly 10 characters); the value is
                // upper-cased before it is stored.
                if (idButton.getText().length() == 10) {
                    newUserInfo.setUserID(idButton.getText().toString().toUpperCase());
                    Button yearButton = base.findViewWithTag("1002"); //year
                    // -1 marks an empty field so the range check below rejects it.
                    int year = -1;
                    if(yearButton.getText().toString().length() > 0)
                        year = share.cf.isNumeric(yearButton.getText().toString());
                    // Only years 0–200 pass, so a four-digit Western year such as 1985 is
                    // rejected, while 74 passes and later becomes 1985.
                    if(year > 200 || year < 0) {
                        if(yearButton.getText().length() > 0)
                            errorMessage = String.format("您所輸入的年為%s,請輸入國曆年份，勿使用西元年或是空白", yearButton.getText());
                        else
                            errorMessage = "您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白";
                    }else{
                        newUserInfo.setBirthday_Year(year);
                        Button monthButton = base.findViewWithTag("1003");
                        int month = -1;
                        if(monthButton.getText().toString().length() > 0)
                            month = share.cf.isNumeric(monthButton.getText().toString());
                        if(month <= 12 && month >= 1){
                            newUserInfo.setBirthday_Month(month);
                            Button dayButton = base.findViewWithTag("1004");
                            int day = -1;
                            if(dayButton.getText().toString().length() > 0)
                                day = share.cf.isNumeric(dayButton.getText().toString());
                            if(day <= 31 && day >= 1){
                                newUserInfo.setBirthday_Day(day);
                                // An empty string marks success; every failing branch sets a
                                // non-empty message, so errorMessage is never null at the check
                                // below.
                                errorMessage = "";
                            }else{
                                if(dayButton.getText().length() > 0)
                                    errorMessage = String.format("您所輸入的出生日為%s,日期輸入不正確",dayButton.getText());
                                else
                                    errorMessage = "請輸入出生日";
                            }
                        }else {
                            if(monthButton.getText().length() > 0)
                                errorMessage = String.format("您所輸入的月份為%s,月份輸入不正確",monthButton.getText());
                            else
                               errorMessage = "請輸入出生月份";
                        }
                }
                }
                else {
                    errorMessage = "身分證不正確，請再確認一次";
                }
                if(errorMessage.length() > 0){
                    CommonFunction.showAlertDialog(context, "驗證錯誤", errorMessage);
                }else {
                    Button passwordButton = base.findViewWithTag("1005");
                    // An empty password field first asks whether to set one; otherwise the check
                    // starts at once.
                    if(passwordButton.getText().toString().length() == 0){
                        askForInputPassword() ;
                    }else{
                        startCheckUserInfo();
                    }
                }
            }
            break;
            case 1012:
                showThisPageNextTime();
                break;
            case 1007:
                showNotSureMessage();
                break;
            default:
                share.cf.nslog(String.valueOf(i));
        }
    }
    private void startCheckUserInfo(){
        // The cover stays up until the callback's hideCover, which runs on every outcome.
        showCover("驗證", "等待驗證使用者資訊");
        RegPatientItem item =  new RegPatientItem();
        item.setIDno(newUserInfo.getUserID());
        // The year is stored in the local calendar and 1911 is added for the request, so year 74,
        // month 3, day 9 becomes "1985-03-09".
        item.setBirth(String.format(Locale.TAIWAN,"%d-%02d-%02d",
                newUserInfo.getBirthday_Year() + 1911 ,
                newUserInfo.getBirthday_Month(),
                newUserInfo.getBirthday_Day()));
        AuthPatient.auth(item, new AuthPatient.Callback() {
            @Override
            public void result(boolean connectSuccess, AuthPatientItem authItem) {
                if(connectSuccess){
                    // Only msgId "0" counts as a match; any other result shows the server's
                    // message.
                    if (authItem.getMsgId().equals("0")) {
                        String patientName = authItem.getPtName();
                        // Keeps only the first and last characters of the name around a ◎ mark, so
                        // a three-character name "ABC" shows as "A◎C".
                        String showName = String.format("%s◎%s", patientName.charAt(0), patientName.substring(patientName.length() - 1));
                        newUserInfo.setUserName(showName);
                        // A non-empty password marks the record as password-protected; a null one
                        // becomes "" so that the encryption below always gets a string.
                        if (password != null) {
                            if(password.length() > 0) {
                                newUserInfo.setPassword(password);
                                newUserInfo.setHavePassword(true);
                            }
                        }else{
                            password = "";
                        }
                        newUserInfo.setLegal(true);
                        SharedPerferenceHelper setupSP = new SharedPerferenceHelper(context, "setup");
                        // The user record is saved before the password is encrypted and stored
                        // separately under "enString".
                        setupSP.saveItTo("userInfoString", newUserInfo.toWriteString());
                        // The password field now holds the encoded value, not what the user typed.
                        password = CommonFunction.enDES(password);
                        setupSP.saveEnItTo("enString", password);
                        share.cf.writeUserInfo(newUserInfo);
                        askShowThisPageNextTime();
                    } else {
                        CommonFunction.showAlertDialog(context, "", authItem.getCmsg());
                    }
                }else{
                    CommonFunction.showAlertDialog(context,"","發生不明錯誤，可能是網路問題，請稍後在試。");
                }
                hideCover();
            }
        });
    }
    private void showNotSureMessage(){
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("請注意");
        d.setMessage("很抱歉，若是不同意本院的免責聲明將無法使用本App。請關閉App或是選擇同意");
        d.setNeutralButton("我再看一下免責聲明", null);
        d.show();
    }
    public void inputDataDialog(View v) {
        String msg = "";
        // Defaults apply to month and day: numeric input, at most 2 characters. Year allows 4 and
        // the password allows 10 but stays numeric, while only the ID switches to text input.
        int maxLength = 2;
        int inputType = InputType.TYPE_CLASS_NUMBER;
        switch (Integer.parseInt(v.getTag().toString())) {
            case 1001:
                maxLength = 10;
                inputType = InputType.TYPE_CLASS_TEXT;
                msg = "請輸入身分證號字號:";
                break;
            case 1002:
                msg = "請輸入出生年";
                maxLength = 4;
                break;
            case 1003:
                msg = "請輸入出生月";
                break;
            case 1004:
                msg = "請輸入出生日";
                break;
            case 1005:
                maxLength = 10;
                msg = "請輸入帳號驗證密碼";
                break;
            default:
                break;
        }
        inputHelper.inputDataDialog(v, msg, inputType, maxLength);
    }
    @Override
    public void callBackFunction(int viewTag, String input){
        if(viewTag == 1005){
            password = input.toUpperCase();
        }
    }
    @Override
    public void callBackFunction(int viewTag) {
        super.callBackFunction(viewTag);
    }
    private void askForInputPassword(){
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("再次提醒");
        d.setMessage("設定密碼可以讓您的資訊受到較佳的保護，請問要設定嗎？");
        DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        newUserInfo.setHavePassword(false);
                        startCheckUserInfo();
                        break;
                }
            }
        };
        // "Set" has no listener, so it only closes the dialog and leaves the user on the form to
        // enter a password; only "no need" starts the check.
        d.setNeutralButton("設定", null);
        d.setNegativeButton("不需要", actionListener);
        d.show();
    }
    private void askShowThisPageNextTime(){
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("再次提醒");
        d.setMessage(String.format("%s 您好，歡迎使用本系統\n請問下次開啟App時是否還要顯示本頁？", newUserInfo.getUserName()));
        DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("common", Context.MODE_PRIVATE);
                // "Show again" (negative) keeps the page with "0"; the other button stores "1", so
                // onCreate skips to the menu next launch. Both then leave for MainMenu.
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        sharedPreferences.edit().putString("privacy", "0").apply();
                        break;
                    default:
                        sharedPreferences.edit().putString("privacy", "1").apply();
                        break;
                }
                gotoNextPage();
            }
        };
        d.setNeutralButton("不再顯示", actionListener);
        d.setNegativeButton("再次顯示", actionListener);
        d.show();
    }
    private void showThisPageNextTime(){
        // Same choice as askShowThisPageNextTime, offered from button 1012 without any check
        // first.
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setTitle("再次提醒");
        d.setMessage("下次是否還需要顯示本設定頁?");
        DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("common", Context.MODE_PRIVATE);
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        sharedPreferences.edit().putString("privacy", "0").apply();
                        break;
                    default:
                        sharedPreferences.edit().putString("privacy", "1").apply();
                        break;
                }
                gotoNextPage();
            }
        };
        d.setNeutralButton("不再顯示", actionListener);
        d.setNegativeButton("再次顯示", actionListener);
        d.show();
    }
    private void gotoNextPage(){
        // Set before startActivity and finish so the onPause that follows keeps the shared object
        // open.
        share.setGotoNextPage(true);
        Intent firstView = new Intent();
        firstView.setClass(this, MainMenu.class);
        startActivity(firstView);
        this.finish();
    }
    public void checkTeamFile(){
        // memo.txt serves as the marker that the archive was already unpacked; its absence
        // triggers a full unzip of doctor.zip into the files directory.
        String teamPath = context.getFilesDir() + "/doctor/memo.txt";
        File f = new File(teamPath);
        if (!f.exists()){
            try {
                UnzipAssets.unZip(context, "doctor.zip", context.getFilesDir().toString(), true);
            } catch (IOException e) {
                // A failed unzip is only printed; startup goes on without the files.
                e.printStackTrace();
            }
        }
    }
    public void checkPasswordForOld(){
        SharedPerferenceHelper setupSP = new SharedPerferenceHelper(this, "setup");
        String oldPassword = setupSP.getData("passwordString");
        // A leftover value under "passwordString" is copied to "enString" via saveEnItTo and then
        // removed, so the move happens at most once.
        if(oldPassword != null){
            setupSP.saveEnItTo("enString", oldPassword);
            setupSP.remove("passwordString");
        }
    }
}
