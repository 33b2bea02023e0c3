/*
 * Collects a patient's ID number and a birth date (Republic of China year, month and day) on four
 * buttons, checks them, and runs an online booking query through BookingTool. Successful results
 * are either added to the reminder list or passed as JSON to OnLineBookingList. On create, stored
 * profiles are read from the "setup" preferences; if any exist, the user is offered to fill the
 * form from one, possibly behind a stored password. The shared gotoNextPage flag must be set true
 * before any intended navigation, because onPause and onUserLeaveHint treat an unflagged exit as
 * leaving the app and close the shared state.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Booking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.data.RegQueryBookingItem;
import com.dradetor.mobile.library.his.request.BookingTool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity
{
    private RelativeLayout base;
    /**
     * Intent extra key. When true, a successful query adds its bookings to the reminder list and
     * closes this page instead of opening the booking list.
     */
    public static final String IS_FROM_REMIND = "is from remind";
    private boolean isFromRemind;
    private RemindHelper remindHelper;
    /**
     * Profiles parsed from the newline-separated "userInfoString" preference, in stored order;
     * lines of 10 characters or fewer are skipped.
     */
    private ArrayList<UserInfo> allUserList;
    /**
     * Profile that initUserInfo copies into the form. onCreate sets it to the first parsed
     * profile, and the selection dialogs replace it.
     */
    private UserInfo newUserInfo;
    /**
     * Default password after the decryption attempt in onCreate; an empty value means askUserName
     * skips the password prompt.
     */
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingreaderdatainput);
        // Starts false so that leaving this page without a flagged navigation counts as an exit in
        // onPause.
        this.share.setGotoNextPage(false);
        base = findViewById(R.id.base);
        isFromRemind = this.getIntent().getBooleanExtra(OnLineBookingReaderDataInput.IS_FROM_REMIND, false);
        // load the remind token
        SharedPreferences sp = context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
        // With no stored token, the literal string "null" is passed to RemindHelper as the token.
        String token = sp.getString("token", "null");
        remindHelper = new RemindHelper(token, this.context, "RemindPlst");
        
        SharedPerferenceHelper shareHelper = new SharedPerferenceHelper(context, "setup");
        allUserList = new ArrayList<UserInfo>();
        // The preference is read twice; this first read only guards the split below against a
        // missing value.
        if (shareHelper.getData("userInfoString") != null)
        {
            String tmpStr[] = shareHelper.getData("userInfoString").split("\n");
            for (String item : tmpStr)
            {
                if (item.length() > 10)
                {
                    UserInfo user = new UserInfo(item);
                    allUserList.add(user);
                    if (newUserInfo == null)
                    {
                        newUserInfo = user;
                    }
                }
            }
        }
        // A non-empty decryption result replaces the stored value; otherwise the raw stored value
        // stays, and a null becomes "" so askUserName can call length() on it.
        this.password = shareHelper.getEnData("enString");
        String decryptedPassword = CommonFunction.deDES(password);
        if (decryptedPassword.length() != 0)
        {
            password = decryptedPassword;
        }
        if (password == null)
        {
            password = "";
        }
        // The default-identity prompt only appears when at least one profile was parsed; otherwise
        // the form starts empty.
        if (allUserList.size() > 0)
        {
            askUserName();
        }
        
    }

    @Override
    protected void onResume()
    {
        this.share.cf.nslog("on resume");
        super.onResume();
        // If the shared object reports it should not continue, it is restarted before the page is
        // used again.
        if (!this.share.isContinue())
        {
            this.share.restart();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        this.share.cf.startLog("YOUR_ANALYTICS_API_KEY");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        this.share.cf.nslog("pause");
        // Only a pause without flagged navigation stops logging and closes the shared state; each
        // deliberate navigation path sets the flag first.
        if (!this.share.isGotoNextPage())
        {
            this.share.cf.stopLog();
            this.share.close();
        }
    }

    public void returnToMenu(View view)
    {
        backToMenu();
    }

    private void backToMenu()
    {
        // Setting the flag before finish keeps onPause from closing the shared state, and
        // RESULT_OK lets the caller tell a normal return apart.
        this.share.setGotoNextPage(true);
        setResult(RESULT_OK);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and Home both leave through backToMenu. The key code is then replaced with
        // KEYCODE_0, so the superclass handler receives a key it does not treat as back.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
        {
            this.share.setGotoNextPage(true);

            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();

        // Leaving the app without a flagged navigation clears the continue state, removes handlers
        // and finishes with CommandPool.closeAndReset as the result.
        if (!this.share.isGotoNextPage())
        {
            this.share.setContinue(false);
            this.share.removeHandle();
            setResult(CommandPool.closeAndReset);
            this.finish();
            this.share.cf.nslog("onUserLeaveHint");
        }
    }

    public void returnSelectPage()
    {
        this.share.setGotoNextPage(true);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The booking list is the only activity started here (request code 0). Its RESULT_OK
        // closes this page as well, so both pages return together.
        if (resultCode == RESULT_OK)
        {
            this.returnSelectPage();
        }
    }


    /**
     * Edits the text of the tapped button v, which is the only place a field value is stored;
     * allFunctionkButtonlistener reads the values back from the button texts. The tag, minus 1001,
     * picks the prompt and the length limit: ID up to 10 characters, year up to 3 digits, month
     * and day up to 2 digits each with a numeric keypad.
     */
    public void inputDataDialog(final View v)
    {

        View dialogV = LayoutInflater.from(context).inflate(
                R.layout.datainputdialog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(dialogV);

        /**
         * 應在builder.creat()前加入要使用的介面物件(物件的型別)
         * 例如下面dialog.datainputdialog中的Button,EditText,或自定的物件
         */
        TextView textDialog = dialogV.findViewById(R.id.textView1);

        final EditText editDialog = dialogV
                .findViewById(R.id.editTextDialogUserInput);
        // Example: a button tagged "1003" gives 2, which selects the birth-month prompt with a
        // two-character limit.
        switch (Integer.parseInt(v.getTag().toString()) - 1001)
        {
            case 0:
                textDialog.setText("   請輸入身分證號   ");
                editDialog.setFilters(new InputFilter[]
                        { new InputFilter.LengthFilter(10) });
                break;
            case 1:
                editDialog.setRawInputType(Configuration.KEYBOARD_12KEY);
                editDialog.setFilters(new InputFilter[]
                        { new InputFilter.LengthFilter(3) });
                textDialog.setText("   請輸入國曆出生年   ");
                break;
            case 2:
                editDialog.setFilters(new InputFilter[]
                        { new InputFilter.LengthFilter(2) });
                editDialog.setRawInputType(Configuration.KEYBOARD_12KEY);
                textDialog.setText("   請輸入出生月份   ");
                break;
            case 3:
                editDialog.setFilters(new InputFilter[]
                        { new InputFilter.LengthFilter(2) });
                editDialog.setRawInputType(Configuration.KEYBOARD_12KEY);
                textDialog.setText("   請輸入出生日   ");
                break;
        }

        // Set up the buttons
        builder.setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((Button) v).setText(editDialog.getText().toString()
                                .toUpperCase(Locale.getDefault()));
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

        builder.create().show();

    }

    /**
     * Dispatches on the pressed button's tag. Tag 1 validates the fields and queries, tag 2 clears
     * all four fields, and any other tag returns to the selection page.
     */
    public void allFunctionkButtonlistener(View v)
    {
        String error = "";
        switch (Integer.parseInt(v.getTag().toString()))
        {
            case 1:
                // sb builds the key "ID:year-MM-DD" one part at a time, only after each check
                // passes. The first failing check sets error and skips every later check.
                StringBuilder sb = new StringBuilder();
                Button btnIDno = base.findViewWithTag("1001");
                // 驗證身分證號
                if (btnIDno.getText().length() < 10)
                {
                    if (btnIDno.getText().length() < 10)
                    {
                        error = "身分證長度不正確，請再確認一次";
                    } else
                    {
                        error = "身分證驗證不正確，請檢查後再重新試一次";
                    }
                } else
                {
                    sb.append(btnIDno.getText().toString()).append(":");

                    // 驗證年代
                    Button btnBirthdayYear = base
                            .findViewWithTag("1002");
                    String year = btnBirthdayYear.getText().toString();
                    // An empty field gives -1, which fails the range check below and produces the
                    // blank-year message.
                    int birthdayYear = year.length() > 0 ? share.cf
                            .isNumeric(btnBirthdayYear.getText().toString())
                            : -1;
                    // Accepts 0 to 200 as a Republic of China year. A western year such as 1991
                    // falls outside and gets the message asking for the local calendar year.
                    if (birthdayYear > 200 || birthdayYear < 0)
                    {
                        if (btnBirthdayYear.getText().length() > 0)
                        {
                            error = String.format("您所輸入的年為%s,請輸入國曆年份，勿使用西元年或是空白", btnBirthdayYear.getText());
                        } else
                        {
                            error = "您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白";
                        }
                    } else
                    {
                        sb.append(birthdayYear);
                        // 驗證月份
                        Button btnBirthdayMonth = base
                                .findViewWithTag("1003");
                        String month = btnBirthdayMonth.getText().toString();
                        int birthdayMonth = month.length() > 0 ? share.cf
                                .isNumeric(btnBirthdayMonth.getText().toString())
                                : -1;
                        if (birthdayMonth > 12 || birthdayMonth < 1)
                        {
                            if (btnBirthdayMonth.getText().length() > 0)
                            {
                                error = String.format("您所輸入的月份為%s,月份輸入不正確", btnBirthdayMonth.getText());
                            } else
                            {
                                error = "請輸入出生月份";
                            }
                        } else
                        {
                            // The month is zero-padded between dashes: 5 becomes "-05-", so the
                            // key keeps a fixed layout for the split below.
                            sb.append(
                                    String.format(Locale.TAIWAN, "-%02d-", birthdayMonth));
                            // 驗證日期
                            Button btnBirthdayDay = base
                                    .findViewWithTag("1004");
                            String day = btnBirthdayDay.getText().toString();
                            int birthdayDay = day.length() > 0 ? share.cf
                                    .isNumeric(btnBirthdayDay.getText()
                                            .toString()) : -1;

                            // The day is only checked against 1 to 31, not against the chosen
                            // month.
                            if (birthdayDay > 31 || birthdayDay < 1)
                            {
                                if (btnBirthdayDay.getText().length() > 0)
                                {
                                    error = String.format("您所輸入的出生日為%s,日期輸入不正確", btnBirthdayDay.getText());
                                } else
                                {
                                    error = "請輸入出生日";
                                }
                            } else
                            {
                                sb.append(String.format(Locale.TAIWAN, "%02d",
                                        birthdayDay));
                            }
                        }

                    }

                }

                if (error.length() > 0)
                {
                    CommonFunction.showAlertDialog(this.context, "驗證錯誤", error);
                } else
                {
                    // Worked example: ID "A123456789", year 80, month 5 and day 7 give the key
                    // "A123456789:80-05-07", which is split on ":" and then on "-".
                    final String bookingKey = sb.toString();

                    RegPatientItem regPatientItem = new RegPatientItem();
                    String idno_birth_sub []= bookingKey.split(":");
                    regPatientItem.setIDno(idno_birth_sub[0]);
                    String[] birthday = idno_birth_sub[1].split("-");
                    // Adding 1911 turns the Republic of China year into a Gregorian year: 80
                    // becomes 1991, so the birth date sent is "1991-05-07".
                    regPatientItem.setBirth(
                            String.format(Locale.TAIWAN,"%d-%s-%s",Integer.parseInt(birthday[0])+1911,birthday[1],birthday[2]));

                    queryBooking(regPatientItem);

                }
                break;
            case 2:
                // Clears the four field buttons, tagged "1001" to "1004", found under base.
                for (int i = 0; i < 4; i++)
                {
                    Button button = base.findViewWithTag(String.valueOf(i + 1001));
                    button.setText("");
                }
                break;
            default:
                this.returnSelectPage();
                break;
        }
    }

    /**
     * Shows a blocking cover before the asynchronous query and hides it in the callback, after
     * either the success flow or the error alert has run.
     */
    private void queryBooking(final RegPatientItem regPatientItem)
    {
        showCover("查詢掛號", "掛號查詢進行中，請稍候。");
        BookingTool.queryBooking(regPatientItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryBookingResult(boolean isSuccess, List<RegQueryBookingItem> queryList)
            {
                if (isSuccess)
                {
                    successFlow(regPatientItem,queryList);
                }else
                {
                    CommonFunction.showAlertDialog(context,"", "發生不明錯誤，可能是網路問題，請稍後在試。");
                }
                hideCover();
            }
        });

    }


    private void successFlow(RegPatientItem regPatientItem,List<RegQueryBookingItem> queryList)
    {
        // An empty result only shows a notice that just online bookings are listed; nothing else
        // happens.
        if (queryList.size() ==0 )
        {
            CommonFunction.showAlertDialog(context, "查詢掛號回覆", "查無掛號資訊\n這裡僅會列出經由網路掛號處理的資料，\n您如不是透過網路掛號處理的掛號(如:語音掛號,人工掛號)，請以電話查詢。");
        }else
        {
            List<BookingItem> bookingList = new ArrayList<>();
            // Transfer reg query result to our booking item data
            for (RegQueryBookingItem item : queryList)
            {
                // Each query result is wrapped in a BookingItem, keeping the server order, before
                // it is handed to the reminder list or the booking list.
                bookingList.add(new BookingItem(item));
            }
            if (isFromRemind)
            {
                // Add booking move the the remind item
                // 加入記憶提醒，並回到上一頁
                remindHelper.addToRemindList(bookingList);
                this.returnSelectPage();
            }
            else
            {
                Intent bookingListIntent = new Intent();
                Gson gson = new Gson();
                bookingListIntent.setClass(context, OnLineBookingList.class);
                // The patient and booking list are sent as Gson JSON strings under
                // OnLineBookingList's keys, so that page can rebuild them.
                bookingListIntent.putExtra(OnLineBookingList.REG_PATIENT_ITEM,gson.toJson(regPatientItem));
                bookingListIntent.putExtra(OnLineBookingList.BOOKING_LIST,gson.toJson(bookingList));
                // The flag must be set before starting the next activity, or the onPause triggered
                // by the switch would close the shared state.
                this.share.setGotoNextPage(true);
                this.startActivityForResult(bookingListIntent, 0);
            }
        }

    }

    private void askUserName()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("訊息提示");
        alertDialog.setMessage("請問是否以預設身份查詢掛號?");
        // Only the neutral button fills the form. The negative button has no listener, so it just
        // dismisses the dialog and leaves the fields for manual entry.
        alertDialog.setNeutralButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // 如果有密碼，並且要求輸入密碼
                if (password.length() > 0)
                {
                    askForPassword();
                    // 如果沒有密碼
                } else
                {
                    // 如果只有一人
                    if (allUserList.size() == 1)
                    {
                        newUserInfo = allUserList.get(0);
                        initUserInfo();
                        // 如果有多人
                    } else
                    {
                        selectUserInfo();
                    }
                }
            }
        });
        alertDialog.setNegativeButton("取消", null);
        alertDialog.show();
    }

    private void selectUserInfo()
    {
        // The array has one extra slot for the manual-entry option. Its index equals
        // allUserList.size(), which the click handler uses to leave the form untouched.
        String items[] = new String[allUserList.size() + 1];
        int i = 0;
        for (UserInfo item : allUserList)
        {
            // Entries show the masked ID and birthday from UserInfo, not the raw values.
            items[i++] = item.toHideUserIDString() + " " + item.toHideBirthdayString();
        }

        items[i] = "沒有我需要的資訊，我要自己輸入";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇預設使用者資訊");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int itemNo)
            {
                // Any index below the list size maps directly to allUserList, because the items
                // were filled in list order.
                if (itemNo != allUserList.size())
                {
                    newUserInfo = allUserList.get(itemNo);
                    initUserInfo();
                }

            }
        });
        builder.create().show();
    }

    /**
     * The typed text is upper-cased and compared with the stored default password. On a mismatch
     * the dialog closes without filling any field or showing a message.
     */
    public void askForPassword()
    {
        View dialogV = LayoutInflater.from(context).inflate(
                R.layout.datainputdialog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(dialogV);

        /**
         * 應在builder.creat()前加入要使用的介面物件(物件的型別)
         * 例如下面dialog.datainputdialog中的Button,EditText,或自定的物件
         */
        TextView textDialog = dialogV.findViewById(R.id.textView1);

        final EditText editDialog = dialogV
                .findViewById(R.id.editTextDialogUserInput);

        textDialog.setText("   請輸入預設密碼   ");

        // Set up the buttons
        builder.setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 如果確定密碼對啦
                        if (editDialog.getText().toString().toUpperCase()
                                .equals(password))
                        {
                            // 如果只有一人
                            if (allUserList.size() == 1)
                            {
                                newUserInfo = allUserList.get(0);
                                initUserInfo();
                                // 如果有多人
                            } else
                            {
                                selectUserInfo();
                            }
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    /**
     * Copies newUserInfo into the four field buttons by view id, passing the birthday parts
     * through String.valueOf. The values are then checked by the same validation as typed input
     * when the query button is pressed.
     */
    private void initUserInfo()
    {
        ((Button) this.findViewById(R.id.idNO)).setText(newUserInfo
                .getUserID());
        ((Button) this.findViewById(R.id.birthday_Year)).setText(String
                .valueOf(newUserInfo.getBirthday_Year()));
        ((Button) this.findViewById(R.id.birthday_Month)).setText(String
                .valueOf(newUserInfo.getBirthday_Month()));
        ((Button) this.findViewById(R.id.birthday_Day)).setText(String
                .valueOf(newUserInfo.getBirthday_Day()));
    }
}
