/*
 * Activity screen where the user enters a national ID and a Minguo-calendar birth date through
 * four tappable buttons, checks them locally, and then verifies them with the hospital system.
 * Each button opens inputDataDialog, which writes the typed text back onto the button.
 * allFunctionkButtonlistener reads the buttons by tags 1001–1004, and if every check passes,
 * startCheckUserInfo sends the ID and the converted birth date to AuthPatient. A confirmed patient
 * is saved with a masked name and merged into a newline-separated list in the "setup" preferences,
 * and then the activity finishes with result 1. The lifecycle methods use the inherited share
 * object's gotoNextPage flag, so a deliberate exit keeps the session while any other departure
 * closes or resets it.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Setup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.UserInfo;
import com.dradetor.mobile.library.his.data.AuthPatientItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.request.AuthPatient;

import java.util.ArrayList;
import java.util.Locale;

public class SetupAddNewDataInput extends CommonFunctionCallBackActivity {

    /**
     * Container holding the four input buttons; they are looked up inside it by their string tags.
     */
    private RelativeLayout base;

    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_addnew);
        base = findViewById(R.id.base);
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // A false continue flag is what onUserLeaveHint leaves behind, so coming back to this
        // screen restarts the shared session.
        if (!share.isContinue())
            share.restart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        share.cf.startLog("YOUR_LOG_API_KEY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // backToMenu and the key handler set gotoNextPage before finishing, so only an unplanned
        // pause stops logging and closes share.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    public void returnToMenu(View v) {
        backToMenu();

    }

    /**
     * Setting gotoNextPage before finish keeps onPause from closing share, and result 1001 tells
     * the caller the user went back to the menu.
     */
    private void backToMenu() {
        share.setGotoNextPage(true);
        setResult(1001);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                share.setGotoNextPage(true);
                backToMenu();
                // Swapping the key code means super.onKeyDown does not also run its default back
                // handling on an activity that is already finishing.
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Only when the user leaves without an intentional navigation: the session is marked not
        // to continue, and the caller gets closeAndReset.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    /**
     * Buttons carry numeric tags: 1011 validates the inputs and submits them, and 1012 clears all
     * four fields.
     */
    public void allFunctionkButtonlistener(View target) {
        int cmd = Integer.parseInt(target.getTag().toString());
        String errorMsg = "";
        switch (cmd) {
            case 1011:
                Button idButton;
                Button bView;
                idButton = base.findViewWithTag("1001");
                UserInfo checkUserinfo = new UserInfo();
                // The ID must be at least 10 characters. Both branches of the inner check test the
                // same length, so every short ID gets the length message.
                if (idButton.getText().length() < 10) {
                    if (idButton.getText().length() < 10) {
                        errorMsg = "身分證長度不正確，請再確認一次";
                    } else
                        errorMsg = "身分證驗證不正確，請檢查後再重新試一次";
                } else {
                    checkUserinfo.setUserID(idButton.getText().toString().toUpperCase());
                    bView = base.findViewWithTag("1002");
                    // Stays -1 when the year field is empty, which the range check below rejects
                    // with the blank-year message.
                    int dateNumber = -1;
                    if (bView.getText().toString().length() > 0) {
                        dateNumber = share.cf.isNumeric(bView.getText().toString());
                    }
                    // The year is a Minguo year, so only 0–200 is accepted. Anything else, such as
                    // a four-digit Gregorian year like 1990, produces the error message.
                    if (dateNumber > 200 || dateNumber < 0) {
                        if (bView.getText().length() > 0)
                            errorMsg = String.format("您所輸入的年為%s,請輸入國曆年份，勿使用西元年或是空白", bView.getText());
                        else
                            errorMsg = "您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白";
                    } else {
                        checkUserinfo.setBirthday_Year(dateNumber);
                        bView = base.findViewWithTag("1003");
                        if (bView.getText().toString().length() > 0) {
                            dateNumber = share.cf.isNumeric(bView.getText().toString());
                            // Month must be 1–12. Because the field was non-empty to get here,
                            // only the formatted message can appear.
                            if (dateNumber > 12 || dateNumber < 1) {
                                if (bView.getText().length() > 0)
                                    errorMsg = String.format("您所輸入的月份為%s,月份輸入不正確", bView.getText());
                                else
                                    errorMsg = "請輸入出生月份";
                            } else {
                                checkUserinfo.setBirthday_Month(dateNumber);
                                bView = base.findViewWithTag("1004");
                                if (bView.getText().toString().length() > 0) {
                                    dateNumber = share.cf.isNumeric(bView.getText().toString());
                                    // The day is only range-checked against 1–31, not against the
                                    // month, so 31 February passes here.
                                    if (dateNumber > 31 || dateNumber < 1) {
                                        if (bView.getText().length() > 0)
                                            errorMsg = String.format("您所輸入的出生日為%s,日期輸入不正確", bView.getText());
                                        else
                                            errorMsg = "請輸入出生日";
                                    } else {
                                        checkUserinfo.setBirthday_Day(dateNumber);

                                    }
                                } else
                                    errorMsg = "請輸入出生日";
                            }
                        } else
                            errorMsg = "請輸入出生月份";
                    }
                }
                // The checks stop at the first failure, so the user sees one message at a time,
                // and the server call happens only when none failed.
                if (errorMsg.length() > 0) {
                    CommonFunction.showAlertDialog(context, "驗證錯誤", errorMsg);
                } else {
                    startCheckUserInfo(checkUserinfo);
                }
                break;
            case 1012:
                // Tags 1001–1004 are the ID, year, month and day buttons, cleared in that order.
                for (int index = 0; index < 4; index++) {
                    ((Button) base.findViewWithTag(String.valueOf(1001 + index))).setText("");
                }
                break;
        }
    }

    private void startCheckUserInfo(UserInfo newUserInfo) {
        // The cover is removed by hideCover at the end of the callback, whatever the outcome.
        showCover("驗證", "等待驗證使用者資訊");
        RegPatientItem regPatientItem = new RegPatientItem();
        regPatientItem.setIDno(newUserInfo.getUserID());
        // Adds 1911 to turn the Minguo year into a Gregorian year and zero-pads month and day, so
        // year 80, month 3, day 5 becomes "1991-03-05".
        regPatientItem.setBirth(String.format(
                Locale.TAIWAN
                , "%d-%02d-%02d"
                , newUserInfo.getBirthday_Year() + 1911
                , newUserInfo.getBirthday_Month()
                , newUserInfo.getBirthday_Day()
        ));
        AuthPatient.auth(regPatientItem, new AuthPatient.Callback() {
            @Override
            public void result(boolean isSuccess, AuthPatientItem item) {
                if (isSuccess) {
                    // A message id of "0" marks a matched patient. Any other id shows the server's
                    // own message text.
                    if (item.getMsgId().equals("0")) {
                        String ptName = item.getPtName();
                        // Keeps only the first and last characters around a ◎, so "ABC" becomes
                        // "A◎C". A one-character name repeats that character on both sides.
                        ptName = String.format("%s◎%s",ptName.charAt(0), ptName.substring(ptName.length() - 1));
                        newUserInfo.setUserName(ptName);
                        newUserInfo.setLegal(true);
                        share.cf.writeUserInfo(newUserInfo);
                        //使用者
                        SharedPerferenceHelper spHelper = new SharedPerferenceHelper(context, "setup");
                        ArrayList<UserInfo> userInfoList = new ArrayList<>();
                        boolean isFound = false;
                        // Stored entries are newline-separated. Lines of 10 characters or fewer
                        // are skipped, and an entry with the same ID keeps its stored form rather
                        // than being replaced.
                        if (spHelper.getData("userInfoString") != null) {

                            String[] userInfoString = spHelper.getData("userInfoString").split("\n");
                            for (String line : userInfoString) {
                                if (line.length() > 10) {
                                    UserInfo userInfo = new UserInfo(line);
                                    userInfoList.add(userInfo);
                                    if (userInfo.getUserID().equals(newUserInfo.getUserID()))
                                        isFound = true;
                                }
                            }
                        }
                        if (!isFound) {
                            userInfoList.add(newUserInfo);
                        }
                        StringBuilder builder = new StringBuilder();
                        for (UserInfo userInfo : userInfoList) {
                            builder.append(userInfo.toWriteString());
                            // The condition checks the list size, not the position, so with two or
                            // more users a newline follows every entry, including the last. A
                            // single user gets none.
                            if (userInfoList.size() - 1 > 0)
                                builder.append("\n");
                        }
                        spHelper.saveItTo("userInfoString", builder.toString());
                        // Result 1 tells the caller a user was verified and stored.
                        setResult(1);
                        finish();
                    } else {
                        CommonFunction.showAlertDialog(context, "", item.getCmsg());
                    }

                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試。");
                }
                hideCover();
            }
        });
    }

    public void inputDataDialog(final View v) {
        // inflate the input dialog layout
        LayoutInflater li = LayoutInflater.from(context);
        final View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set the inflated layout to the alert dialog builder
        alertDialogBuilder.setView(promptsView);

        TextView dialogInfo = promptsView.findViewById(R.id.textView1);

        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        // The tapped button's tag minus 1001 picks the field: 0 ID, 1 year, 2 month, 3 day.
        int fieldIndex = Integer.parseInt(v.getTag().toString()) - 1001;
        switch (fieldIndex) {
            case 0:
                dialogInfo.setText("   請輸入身分證號   ");
                // Ten characters matches the minimum length the submit check requires.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case 1:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                // Three digits is enough for any Minguo year up to the 200 limit, and the phone
                // keypad offers digits.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                dialogInfo.setText("   請輸入國曆出生年   ");
                break;
            case 2:
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                dialogInfo.setText("   請輸入出生月份   ");
                break;
            case 3:
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                dialogInfo.setText("   請輸入出生日   ");
                break;
        }
        // The dialog cannot be dismissed by tapping outside it. The typed text is upper-cased with
        // the default locale, so the ID's letter ends up upper-case before it is validated.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((Button) v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                            }
                        }
                )
                .setNegativeButton("",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
