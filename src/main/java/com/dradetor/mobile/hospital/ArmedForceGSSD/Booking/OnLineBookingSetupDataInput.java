/*
 * Collects a patient's national ID and birth date in the Republic of China calendar, checks them,
 * authenticates the patient and books the schedule slot carried in the launching intent. onCreate
 * decodes the booking item and register number from JSON extras, loads saved user profiles and a
 * password from preferences, and offers to prefill the form from them. The submit button runs
 * validation, then authPatient, then bookingFlow, with a first-visit name dialog in between when
 * the patient is unknown; a successful booking goes through bookingSuccessFlow, which stores a
 * reminder and returns RESULT_OK. Every deliberate finish sets the gotoNextPage flag on share
 * first, so that onPause and onUserLeaveHint do not close the shared session.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Booking;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.UserInfo;
import com.dradetor.mobile.library.his.data.AuthPatientItem;
import com.dradetor.mobile.library.his.data.RegBookingItem;
import com.dradetor.mobile.library.his.data.RegNoItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.request.AuthPatient;
import com.dradetor.mobile.library.his.request.BookingTool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

public class OnLineBookingSetupDataInput extends CommonFunctionCallBackActivity {
    /**
     * Root layout; the four input buttons are looked up in it by their string tags "1001" to
     * "1004".
     */
    private RelativeLayout base;

    /**
     * Intent extra keys; each extra holds a Gson JSON string that onCreate decodes into a
     * BookingItem or a RegNoItem.
     */
    public static final String BOOKING_ITEM = "booking item";
    public static final String REG_NO_ITEM = "reg no item";

    /**
     * Patient built by the last valid submit; set before authPatient, and read later by
     * bookingFlow and by askForNewUserName, which adds the name.
     */
    private RegPatientItem targetRegPatientItem;
    /**
     * Saved profiles parsed from the "userInfoString" preference, one per line; empty when nothing
     * is stored.
     */
    private ArrayList<UserInfo> allUserList;

    /**
     * Profile used to prefill the form: the first parsed profile at start, replaced when the user
     * picks one.
     */
    private UserInfo newUserInfo;
    /**
     * Password the user must type before saved profiles are used; an empty string means no
     * password prompt is shown.
     */
    private String password;
    private RemindHelper remindHelper;
    private BookingItem nowSelectItem;

    /**
     * Push token from the "RemindPlst" preferences, or the literal text "null" when none is
     * stored; copied into every booked reminder.
     */
    private String pushID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.onlinebookingsetupdatainput);

        Intent intent = getIntent();
        Gson gson = new Gson();
        // A missing or malformed extra yields null here, and later calls on nowSelectItem or
        // registerNoItem would then fail.
        nowSelectItem = gson.fromJson(intent.getStringExtra(BOOKING_ITEM), BookingItem.class);
        RegNoItem registerNoItem = gson.fromJson(intent.getStringExtra(REG_NO_ITEM), RegNoItem.class);

        base = findViewById(R.id.base);

        SharedPerferenceHelper spHelper = new SharedPerferenceHelper(context, "setup");
        allUserList = new ArrayList<>();

        // Profiles are stored as newline-separated strings; lines of 10 characters or fewer, such
        // as blank lines, are skipped.
        if (spHelper.getData("userInfoString") != null) {
            String allUserInfo = spHelper.getData("userInfoString");

            for (String userInfoString : allUserInfo.split("\n")) {
                if (userInfoString.length() > 10) {
                    UserInfo userInfo = new UserInfo(userInfoString);
                    allUserList.add(userInfo);

                    if (newUserInfo == null)
                        newUserInfo = userInfo;
                }
            }

        }

        // The stored value is decrypted; if decryption gives an empty string, the raw stored text
        // is used as the password instead.
        String storedPassword = spHelper.getEnData("enString");

        String decryptedPassword = CommonFunction.deDES(storedPassword);

        password = storedPassword;

        if (decryptedPassword.length() != 0) {
            password = decryptedPassword;
        }

        if (password == null)
            password = "";

        // Both the token and RemindHelper use the same "RemindPlst" preference file.
        pushID = context.getSharedPreferences("RemindPlst", MODE_PRIVATE).getString("token", "null");
        remindHelper = new RemindHelper(pushID, context, "RemindPlst");

        ((TextView) findViewById(R.id.registerNOTextView)).setText(String.valueOf(registerNoItem.getdNo()));

        // The prefill prompt appears only when at least one saved profile was parsed; otherwise
        // the form starts empty.
        if (allUserList.size() > 0) {
            askUserName();
        }
    }

    @Override
    protected void onResume() {
        // The session on share is restarted when a previous onUserLeaveHint or close marked it as
        // not continuing.
        share.cf.nslog("on resume");
        super.onResume();
        if (!share.isContinue())
            share.restart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        share.cf.startLog("ANALYTICS_KEY_PLACEHOLDER");
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // gotoNextPage is set by every deliberate navigation here; when it is unset, the page is
        // going away for another reason, so logging stops and the session closes.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    /**
     * Layout click handler that leaves to the menu.
     */
    public void returnToMenu(View v) {
        backToMenu();
    }

    /**
     * Sets the flag first so onPause keeps the session open, then finishes with result code 1001
     * for the caller.
     */
    private void backToMenu() {
        share.setGotoNextPage(true);
        setResult(1001);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home both lead to the menu with result 1001.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            // The superclass then receives KEYCODE_0 instead of the back or home code.
            keyCode = KeyEvent.KEYCODE_0;

            backToMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app, for example with the home button, without a navigation flag ends the
        // flow: the session stops continuing and the caller gets closeAndReset.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    /**
     * Finishes without setting a result itself; showBookingResult sets RESULT_OK before calling
     * it.
     */
    private void returnSelectPage() {
        share.setGotoNextPage(true);
        finish();
    }

    /**
     * Click handler for the four input buttons; it opens a text dialog and writes the typed value
     * back onto the clicked button.
     */
    public void inputDataDialog(View v) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        TextView TV = promptView.findViewById(R.id.textView1);
        final EditText userInput = promptView.findViewById(R.id.editTextDialogUserInput);
        // Subtracting 1001 maps tags 1001 to 1004 to cases 0 to 3: ID up to 10 characters, birth
        // year up to 3 digits, month and day up to 2 digits each, the last three with the phone
        // keypad.
        switch (Integer.parseInt(v.getTag().toString()) - 1001) {
            case 0:
                TV.setText("   請輸入身分證號   ");
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case 1:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                TV.setText("   請輸入國曆出生年   ");
                break;
            case 2:
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                TV.setText("   請輸入出生月份   ");
                break;
            case 3:
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                TV.setText("   請輸入出生日   ");
                break;
        }

        // Not cancelable, so the dialog closes only through its buttons.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            // Text is upper-cased before display, so "a123456789" is shown as
                            // "A123456789", and the validation later reads it from the button.
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                // 按下「確定」時的操作

                                ((Button)v).setText(userInput.getText().toString().toUpperCase(Locale.getDefault()));
                            }
                        }
                )
                .setNegativeButton("", // 隱藏取消按鈕
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();// 關閉dialog畫面
                            }
                        }
                );

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Tag 1011 validates and submits, tag 1012 clears the four input buttons, and tag 1013 returns
     * to the selection page.
     */
    public void allFunctionkButtonlistener(View v) {
        int tag = Integer.parseInt(v.getTag().toString());

        String msg = "";

        switch (tag) {
            case 1011: {
                StringBuilder patientInfoString = new StringBuilder();
                Button idButton = base.findViewWithTag("1001");
                Button yearButton = base.findViewWithTag("1002");

                // stops at the first invalid field, leaving its message in msg
                checkInput:
                {
                    // Only the length of the ID is checked, and exactly 10 characters are needed,
                    // because the input dialog allows no more than 10.
                    if (idButton.getText().length() < 10) {
                        if (idButton.getText().length() < 10)
                            msg = "身分證長度不正確，請再確認一次";
                        else
                            msg = "身分證驗證不正確，請檢查後再重新試一次";
                        break checkInput;
                    }
                    // The ID and a colon start the string that the success branch splits apart
                    // again.
                    patientInfoString.append(idButton.getText().toString()).append(":");

                    // Starting at -1 makes an empty year fall outside the accepted range below.
                    int birthYear = -1;
                    if (yearButton.getText().toString().length() > 0) {
                        birthYear = share.cf.isNumeric(yearButton.getText().toString());
                    }

                    // Years 0 to 200 are accepted as Republic of China years; a Western year such
                    // as 1985 fails and gets the message that asks for the local calendar.
                    if (birthYear <= 200 && birthYear >= 0) {
                        patientInfoString.append(birthYear);
                    } else {
                        if (yearButton.getText().length() > 0) {
                            msg = String.format("您所輸入的年為%s,請輸入國曆年份，勿使用西元年或是空白", yearButton.getText());
                        } else {
                            msg = "您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白";
                        }
                        break checkInput;
                    }

                    Button monthButton = base.findViewWithTag("1003");

                    if (monthButton.getText().toString().length() > 0) {
                        int birthMonth = share.cf.isNumeric(monthButton.getText().toString());
                        if (birthMonth <= 12 && birthMonth >= 1) {
                            // Month 3 is appended as "-03-", so the string grows to
                            // ID:year-month-.
                            patientInfoString.append(String.format(Locale.TAIWAN, "-%02d-", birthMonth));
                        } else {
                            if (monthButton.getText().length() > 0)
                                msg = String.format("您所輸入的月份為%s,月份輸入不正確", monthButton.getText());
                            break checkInput;
                        }
                    } else {
                        msg = "請輸入出生月份";
                        break checkInput;
                    }

                    Button dateButton = base.findViewWithTag("1004");

                    if (dateButton.getText().toString().length() > 0) {
                        int date = share.cf.isNumeric(dateButton.getText().toString());
                        // Days from 1 to 31 are accepted for every month; the value is appended
                        // zero-padded, so 9 becomes "09".
                        if (date <= 31 && date >= 1) {
                            patientInfoString.append(String.format(Locale.TAIWAN, "%02d", date));
                        } else {
                            if (dateButton.getText().length() > 0) {
                                msg = String.format("您所輸入的出生日為%s,日期輸入不正確", dateButton.getText());
                            } else {
                                msg = "請輸入出生日";
                            }

                            break checkInput;
                        }
                    } else {
                        msg = "請輸入出生日";
                        break checkInput;
                    }
                }

                // An empty msg means every check passed, since each failure path sets a message
                // before leaving the block.
                if (msg.length() > 0) {
                    CommonFunction.showAlertDialog(context, "驗證錯誤", msg);
                } else {
                    RegPatientItem patientItem = new RegPatientItem();
                    // Worked example: "A123456789:75-03-09" splits into the ID and "75-03-09", and
                    // the year 75 plus 1911 gives the birth value "1986-03-09".
                    String[] tmp = patientInfoString.toString().split(":");

                    patientItem.setIDno(tmp[0]);

                    tmp = tmp[1].split("-");

                    patientItem.setBirth(
                            String.format(Locale.TAIWAN,
                                    "%d-%s-%s",
                                    Integer.parseInt(tmp[0]) + 1911,
                                    tmp[1],
                                    tmp[2])
                    );

                    // Kept in the field because the callbacks of the network calls read it later.
                    targetRegPatientItem = patientItem;
                    authPatient(patientItem);
                }
            }
            break;
            case 1012:
                // Tags 1001 to 1004 are the ID, year, month and day buttons.
                for (int i = 0; i < 4; ++i)
                    ((Button) base.findViewWithTag(String.valueOf(i + 1001))).setText("");
                break;
            case 1013:
                returnSelectPage();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading cover while AuthPatient checks whether the hospital already knows this
     * patient.
     */
    private void authPatient(RegPatientItem patientItem) {
        showCover("", getString(R.string.data_loading_msg));
        AuthPatient.auth(
                patientItem,
                new AuthPatient.Callback() {
                    @Override
                    public void result(boolean isSucess, AuthPatientItem authItem) {
                        // The loading cover is removed on every outcome, first, so that the cover
                        // of the booking request that bookingFlow starts stays up.
                        hideCover();
                        // A message id of "0" means the patient is known and booking goes ahead;
                        // any other id offers first-visit registration; a failed call shows a
                        // network error.
                        if (isSucess) {
                            if (authItem.getMsgId().equals("0")) {
                                bookingFlow();
                            } else {
                                showCreateNewAccount();
                            }
                        } else {
                            CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試。");
                        }
                    }
                }
        );
    }

    /**
     * Books targetRegPatientItem into the schedule of the selected item, behind a loading cover.
     */
    private void bookingFlow() {
        showCover("", getString(R.string.data_loading_msg));
        BookingTool.booking(
                targetRegPatientItem,
                nowSelectItem.getScheduleItem(),
                new BookingTool.BookingToolCallback() {
                    @Override
                    public void bookingResult(boolean isSucess, RegBookingItem regBookingItem) {
                        // A non-zero message id shows the server's own message text; a failed call
                        // shows the network error.
                        if (isSucess) {
                            if (regBookingItem.getMsgId().equals("0")) {
                                bookingSuccessFlow(regBookingItem);

                            } else {
                                CommonFunction.showAlertDialog(context, "", regBookingItem.getCmsg());
                            }
                        } else {
                            CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試。");
                        }

                        // The cover is removed after the alert is shown, on every outcome.
                        hideCover();
                    }
                });
    }

    /**
     * The register number comes from the server reply, and the reminder is set five numbers
     * earlier, never below 1: number 12 gives reminder 7, number 4 gives reminder 1.
     */
    private void bookingSuccessFlow(RegBookingItem regBookingItem) {
        nowSelectItem.setRegisterNo(regBookingItem.getdNo());
        if (nowSelectItem.getRegisterNo() < 6)
            nowSelectItem.setRemindNo(1);
        else
            nowSelectItem.setRemindNo(nowSelectItem.getRegisterNo() - 5);

        nowSelectItem.setTokenString(pushID);

        // The item now carries the register number, reminder number and push token; it is stored
        // as a reminder before the result dialog shows.
        remindHelper.remindListAdd(nowSelectItem);

        showBookingResult("預約成功，您所預約的號碼為" + regBookingItem.getdNo());
    }

    /**
     * Only its OK button leaves the page, setting RESULT_OK so the caller can tell a completed
     * booking from the menu result 1001.
     */
    private void showBookingResult(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("掛號回覆");
        builder.setMessage(msg);
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(RESULT_OK);
                returnSelectPage();
            }
        });
        builder.show();
    }

    /**
     * Choosing OK leads to the password prompt when a password exists, fills the form at once when
     * exactly one profile exists, and otherwise opens the profile list; Cancel leaves the form for
     * manual entry.
     */
    private void askUserName() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("訊息提示");
        builder.setMessage("請問是否以預設使用者身份掛號?");
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (password.length() > 0) {
                    askForPassword();
                } else if (allUserList.size() == 1) {
                    newUserInfo = allUserList.get(0);
                    initUserInfo();
                } else {
                    selectUserInfo();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * The array has one slot more than the profile list, and the last slot holds the manual-entry
     * choice.
     */
    private void selectUserInfo() {
        String[] selectItem = new String[allUserList.size() + 1];
        int i = 0;
        for (UserInfo userInfo : allUserList) {
            // Profiles are listed with masked ID and birthday strings.
            selectItem[i] = userInfo.toHideUserIDString() + " " + userInfo.toHideBirthdayString();
            ++i;
        }

        selectItem[i] = "沒有我需要的資訊，我要自己輸入";

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇預設使用者資訊");

        builder.setItems(selectItem,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The index equal to the list size is the manual-entry row, which leaves
                        // the form as it is.
                        if (which != allUserList.size()) {
                            newUserInfo = allUserList.get(which);
                            initUserInfo();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for the password before saved profiles are used.
     */
    public void askForPassword() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        TextView TV = promptView.findViewById(R.id.textView1);
        final EditText userInput = promptView.findViewById(R.id.editTextDialogUserInput);

        TV.setText("   請輸入預設密碼   ");


        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                // 按下「確定」時的操作
                                if (userInput.getText().toString().toUpperCase().equals(password)) {
                                    if (allUserList.size() == 1) {
                                        newUserInfo = allUserList.get(0);
                                        initUserInfo();
                                    } else {
                                        selectUserInfo();
                                    }
                                }
                            }
                        }
                )
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();// 關閉dialog畫面
                            }
                        }
                );

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Fills the ID button by tag and the three birthday buttons by view id from newUserInfo;
     * validation later reads them by tags 1002 to 1004.
     */
    private void initUserInfo() {
        ((Button) base.findViewWithTag("1001")).setText(newUserInfo.getUserID());

        ((Button) findViewById(R.id.birthday_Year)).setText(String.valueOf(newUserInfo.getBirthday_Year()));
        ((Button) findViewById(R.id.birthday_Month)).setText(String.valueOf(newUserInfo.getBirthday_Month()));
        ((Button) findViewById(R.id.birthday_Day)).setText(String.valueOf(newUserInfo.getBirthday_Day()));
    }

    /**
     * Reached when authentication succeeds with a non-zero message id; the message repeats the ID
     * that was entered.
     */
    private void showCreateNewAccount() {
        Button idButton = base.findViewWithTag("1001");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("掛號回覆");
        builder.setMessage(String.format(Locale.getDefault(), "您輸入的身份證字號(%s)在本院查無資料，請問是否為初診掛號？", idButton.getText()));
        builder.setNeutralButton("我要初診掛號", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                askForNewUserName();
            }
        });
        // The negative button only closes the dialog, so the user can correct the ID and submit
        // again.
        builder.setNegativeButton("我的身分證號碼錯了", null);
        builder.show();
    }

    /**
     * First-visit path: the name entered here is added to targetRegPatientItem before booking.
     */
    public void askForNewUserName() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        TextView TV = promptView.findViewById(R.id.textView1);
        final EditText userInput = promptView.findViewById(R.id.editTextDialogUserInput);

        TV.setText("請輸入姓名");

        // Names are limited to 5 characters.
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                // 按下「確定」時的操作
                                if (!userInput.getText().toString().equals("")) {
                                    targetRegPatientItem.setPtName(userInput.getText().toString());
                                    bookingFlow();
                                } else {
                                    CommonFunction.showAlertDialog(context, "輸入錯誤", "姓名不可空白");
                                }
                            }
                        }
                )
                .setNegativeButton("取消",
                        null
                );

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
