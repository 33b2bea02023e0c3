/*
 * Runs a two-step online clinic booking screen with two modes: by date (pick a day, then a
 * department, session and doctor from that day) or by doctor (pick a doctor, then one of their
 * sessions). onCreate loads the clinic schedule into bookingList and doctorList, then
 * loadInformation fills the memo text. One click listener routes every button through nowType and
 * the isReady flags, and the confirm button runs askForBooking, checkBooking (registration-number
 * query) and confirmBooking before handing the chosen item to the data-input screen. The shared
 * share object's gotoNextPage and continue flags decide whether pausing or leaving shuts down
 * logging and the session.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Booking;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.his.data.HospitalInfoItem;
import com.dradetor.mobile.library.his.data.InformationItem;
import com.dradetor.mobile.library.his.data.RegNoItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;
import com.dradetor.mobile.library.his.request.BookingTool;
import com.dradetor.mobile.library.his.request.GetInformation;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OnLineBookingSetup extends CommonFunctionCallBackActivity {
    /**
     * Selection mode: 0 books by date first (getDate then getDoctorType1), any other value books
     * by doctor first (getDoctorType2 then getDateType2).
     */
    private int nowType;
    /**
     * Month is stored zero-based as the date picker gives it; weekDay is DAY_OF_WEEK minus one, so
     * Sunday is 0 and Saturday 6.
     */
    private final int step1[] = {0,0,0,0}; // year,month,day,weekDay
    private final int step2[] = {0,0,0};
    /**
     * Each slot is 1 once its step has a valid choice; the confirm button needs their sum to be 2.
     */
    private final int isReady[] = {0,0}; // step1,step2
    private String items[];
    /**
     * Sessions that the second-step dialog lists, filtered from bookingList by day or by doctor;
     * dialog indices map straight back into this list, so it must not change between showing a
     * dialog and its click.
     */
    private ArrayList<BookingItem> clinicHourLists;
    private TextView bookingMemo;
    private String bookingMemoString;
    /**
     * Set only by the second-step dialogs; askForBooking, checkBooking and gotoDataInputPage all
     * read it, which is why confirm is gated on both isReady flags.
     */
    private BookingItem targetBookingItem;
    /**
     * Filled by a successful registration-number query and sent as JSON to the data-input screen.
     */
    private RegNoItem targetRegNoItem;
    private List<BookingItem> bookingList;
    private List<String> doctorList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingsetup);
        nowType = 0;

        // Cleared here so that a pause before any navigation shuts logging and the session down in
        // onPause.
        share.setGotoNextPage(false);
        clinicHourLists = new ArrayList<BookingItem>();
        bookingList = new ArrayList<BookingItem>();
        doctorList = new ArrayList<String>();
        // Tapping any of these buttons is handled by functionButton, which switches on each view's
        // tag rather than its id.
        int InitArrays[] = {
                R.id.step1,
                R.id.step2,
                R.id.ret,
                R.id.sure,
                R.id.cancel,
                R.id.about01,
                R.id.about02,
        };
        for(int i = 0;i < 7;i++){
            ImageButton myImageButton = findViewById(InitArrays[i]);
            myImageButton.setOnClickListener(functionButton);
            // about01 starts selected to match nowType 0, the by-date mode.
            if (InitArrays[i] == R.id.about01)
                myImageButton.setSelected(true);
        }

        bookingMemo = findViewById(R.id.bookingMemo);
        // The memo view is sized to the background image's natural width so the text lines up with
        // the artwork.
        BitmapDrawable memoDrawable = (BitmapDrawable) context.getResources().getDrawable( R.mipmap.booking030001 );
        bookingMemo.setWidth( memoDrawable.getIntrinsicWidth() );
        bookingMemoString = share.getMemoList.getMemo("bookingmemo");
        bookingMemo.setText(bookingMemoString);
        // The cover stays up until the callback in loadInformation hides it, or until the clinic
        // hours fail to load; the lists then stay empty.
        showCover("門診資訊", "等待最新門診掛號資訊");

        final GetClinicHourList getClinicHourList = new GetClinicHourList();
        // Runs asynchronously; until it succeeds bookingList stays empty and getDate refuses to
        // look up sessions.
        getClinicHourList.getData(new GetClinicHourList.Callback() {
            @Override
            public void result(boolean success) {
                if (success){
                    bookingList = getClinicHourList.getBookingItemListForOnlineBooking();
                    doctorList = getClinicHourList.getDoctorList();
                    loadInformation();
                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試。");
                    hideCover();
                }
            }
        });
    }

    /**
     * Called only after the schedule has loaded; the cover shown in onCreate is hidden here
     * whether or not the request succeeds.
     */
    private void loadInformation(){
        GetInformation.getData(new GetInformation.Callback() {
            @Override
            public void result(boolean success, HashMap<String, InformationItem> informationList) {
                // Restores the default memo first so a failed or disabled "Cinfo" entry leaves the
                // stored text in place.
                bookingMemo.setText(bookingMemoString);
                if (success){
                    InformationItem regInfo = informationList.get("Creg");
                    if (regInfo != null){
                        // An entry is used only when its API status is "Y"; "Creg" is shown as a
                        // modal notice and "Cinfo" replaces the memo text.
                        if (regInfo.getApiStatus().equals("Y")){
                            showBookingMemo(regInfo);
                        }
                    }

                    InformationItem infoInfo = informationList.get("Cinfo");
                    if (infoInfo != null) {
                        if (infoInfo.getApiStatus().equals("Y")) {
                            String iContent = infoInfo.getiContent();
                            // The flag-taking fromHtml overload exists from API 24 (N); older
                            // devices use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                bookingMemo.setText(Html.fromHtml(iContent, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                bookingMemo.setText(Html.fromHtml(iContent));
                            }
                        }
                    }
                }
                hideCover();
            }
        });
    }

    private void showBookingMemo(InformationItem information) {
        // Not cancelable, so the user has to press the button to dismiss the notice before using
        // the screen.
        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage(Html.fromHtml(information.getiContent()))
                .setNegativeButton("確定", null)
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // A false continue flag, set by onUserLeaveHint, makes the shared session restart on
        // return.
        if (!share.isContinue())
            share.restart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        share.cf.startLog("YOUR_ANALYTICS_API_KEY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Navigation within the app sets gotoNextPage first, so only leaving by other means stops
        // logging and closes the session.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    public void returnToMenu(View myButton){
        returnSelectPage();
    }

    /**
     * Sets gotoNextPage before finishing so the resulting onPause keeps the shared session open,
     * and result 1001 tells the caller the user went back.
     */
    private void returnSelectPage(){
        share.setGotoNextPage(true);
        setResult(1001);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 覆寫Activity 類別中的onKeyDown()方法,當keyCode 等於KEYCODE_BACK 表示是
        // 「返回鍵」的事件
        if ((keyCode == KeyEvent.KEYCODE_BACK) || keyCode == KeyEvent.KEYCODE_HOME) {
            // Replacing keyCode with KEYCODE_0 stops the superclass from running its own back
            // handling after returnSelectPage has already finished the activity.
            share.setGotoNextPage(true);
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Fires when the user leaves by the home button or similar; it finishes with closeAndReset
        // and marks the session as not to be continued.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    /**
     * Opens a date picker preset to the last accepted date, or to today if none; an accepted date
     * fills step 1 and loads that day's sessions.
     */
    protected void getDate(final ImageButton myButton)
    {
        final Calendar c = Calendar.getInstance(Locale.TAIWAN);
        final Calendar today = Calendar.getInstance(Locale.TAIWAN);
        Date now = new Date();
        today.setTime(now);
        // A nonzero year means a date was accepted earlier; the month index is stored zero-based,
        // so index 0 becomes "-1-" in the "yyyy-M-d" string that the parser reads.
        if (this.step1[0] > 0){
            StringBuilder myDate = new StringBuilder();
            myDate.append(step1[0]).append("-").append(step1[1]+1).append("-").append(step1[2]);
            SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.TAIWAN);
            sdfDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            try
            {
                Date pickedDate = sdfDateFormat.parse(myDate.toString());
                if (pickedDate != null) c.setTime(pickedDate);
            }catch (ParseException pe){
                // On a parse failure c keeps the current time, so the picker opens on today.
                pe.printStackTrace();
            }
        } else {
            c.setTime(now);
        }
        int year	= c.get(Calendar.YEAR);
        int month	= c.get(Calendar.MONTH);
        int day	= c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker date, int years, int monthOfYear, int dayOfMonth)
            {
                // checkDate keeps the current time of day and is built after today, so picking
                // today passes the check while any earlier day is rejected.
                Calendar checkDate = Calendar.getInstance();
                checkDate.set(years,monthOfYear,dayOfMonth);
                if (today.after(checkDate)){
                    CommonFunction.showAlertDialog(context,"日期錯誤","選擇時間已過，請重新選擇");
                } else {
                    ImageButton myIB = myButton;
                    myIB.setBackgroundResource(R.drawable.booking0302);
                    TextView myTextView = findViewById(R.id.step1Text);
                    myTextView.setTextColor(Color.WHITE);
                    int Month = monthOfYear + 1;
                    // The weekday label array is indexed directly with DAY_OF_WEEK, 1 for Sunday
                    // through 7 for Saturday.
                    myTextView.setText(years + "年" + Month + "月" + dayOfMonth + "日" + CommandPool.weekday[checkDate.get(Calendar.DAY_OF_WEEK)]);
                    step1[0] = years; // year
                    step1[1] = monthOfYear; // month
                    step1[2] = dayOfMonth; // day
                    step1[3] = checkDate.get(Calendar.DAY_OF_WEEK) - 1;  // weekDay
                    if (step1[3] < 0) step1[3] = 7;
                    // Step 1 counts as done even before sessions are checked; getDayClinicHour
                    // clears it again if the day has none.
                    isReady[0] = 1;
                    switch (checkDate.get(Calendar.DAY_OF_WEEK)) {
                        case 5:
                            break;
                        default:
                            break;
                    }
                    if (bookingList.isEmpty()){
                        CommonFunction.showAlertDialog(context,"請稍候","目前尚未取得門診表，請稍候再試");
                    } else {
                        // Passes the 1-based month, because BookingItem months are compared as
                        // 1-based.
                        getDayClinicHour(step1[0], Month, dayOfMonth);
                    }
                }
            }
        }
                , year
                , month
                , day);
        dpd.setButton(DialogInterface.BUTTON_POSITIVE, "確定", dpd);
        dpd.show();
    }

    /**
     * Fills clinicHourLists with the sessions on one day, sorts them, and resets step 2 so a new
     * day always needs a new session choice.
     */
    private void getDayClinicHour(final int year, final int month, final int dayOfMonth)
    {
        clinicHourLists.clear();
        boolean dayCheckPass = false;
        for(int i = 0;i < bookingList.size();i++){
            BookingItem cli = bookingList.get(i);
            // BookingItem years are 1911 lower than picker years, so a stored year y matches
            // picker year y + 1911; the month is 1-based.
            if((cli.getYear() + 1911 == year) && (cli.getMonth() == month) && (cli.getDay() == dayOfMonth)){
                clinicHourLists.add(cli);
                dayCheckPass = true;
            }
        }
        if (dayCheckPass){
            // Sorting
            Collections.sort(clinicHourLists,new Comparator<BookingItem>() {
                @Override
                public int compare(BookingItem o1, BookingItem o2) {
                    // Sorts by the text of department, session number and doctor joined with no
                    // separator, so within one department a session numbered 1 comes before 2.
                    String data1 = String.format(Locale.TAIWAN,"%s%d%s",o1.getDeptName(),o1.getTime(),o1.getDocName());
                    String data2 = String.format(Locale.TAIWAN,"%s%d%s",o2.getDeptName(),o2.getTime(),o2.getDocName());
                    return data1.compareTo(data2);
                }
            });
            // Resets the step 2 button to its unselected image for the current mode.
            ImageButton myIB = findViewById(R.id.step2);
            if (nowType == 0) {
                myIB.setBackgroundResource(R.drawable.abooking0400);
            } else {
                myIB.setBackgroundResource(R.drawable.bbooking0400);
            }
            TextView myTextView = findViewById(R.id.step2Text);
            myTextView.setTextColor(Color.WHITE);
            myTextView.setText("");
            isReady[1] = 0;
        } else {
            // Clears step 1 so confirm and the step 2 button stay blocked, even though the label
            // still shows the rejected date.
            isReady[0] = 0;
            CommonFunction.showAlertDialog(context,"門診時間錯誤","該時段無醫生門診資訊，請重新填寫");
        }
    }

    /**
     * By-date second step: lists the chosen day's sessions and stores the tapped one as
     * targetBookingItem.
     */
    protected void getDoctorType1(final ImageButton myButton)
    {
        this.items = new String[clinicHourLists.size()];
        for (int i = 0;i < clinicHourLists.size();i++){
            BookingItem dli = clinicHourLists.get(i);
            // getTime() is used as an index into the session label array, so it must be within
            // that array's range.
            String TimeStamp = CommandPool.timeList[dli.getTime()];
            items[i] = String.format("%s %s %s %s 醫師",dli.getDeptName(),TimeStamp,dli.getMemo(),dli.getDocName());
        }
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("請選擇看診科別、時段與醫生");
        ab.setItems(items,new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                targetBookingItem = clinicHourLists.get(which);
                TextView myTextView1 = findViewById(R.id.step2Text);
                myTextView1.setText(String.format("%s %s 醫師",CommandPool.timeList[targetBookingItem.getTime()], targetBookingItem.getDocName()));
                ImageButton myIB = findViewById(R.id.step2);
                myIB.setBackgroundResource(R.drawable.booking0402);
                isReady[1] = 1;
            }
        });
        ab.create().show();
    }

    /**
     * By-doctor first step: the tapped doctor's sessions become clinicHourLists, step 1 is marked
     * done if any exist, and step 2 is always reset.
     */
    protected void getDoctorType2(final ImageButton myButton)
    {
        this.items = new String[doctorList.size()];
        for (int i = 0;i < doctorList.size();i++) {
            items[i] = doctorList.get(i);
        }
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("請選擇看診醫師");
        ab.setItems(this.items,new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Each doctorList entry must hold the department and doctor name separated by a
                // space; only the first two tokens are matched.
                String[] tokens = doctorList.get(which).split(" ");
                clinicHourLists.clear();
                for(int i = 0;i < bookingList.size();i++){
                    BookingItem cli = bookingList.get(i);
                    if (cli.getDeptName().equals(tokens[0]) && cli.getDocName().equals(tokens[1])){
                        clinicHourLists.add(cli);
                    }
                }
                if (clinicHourLists.size() > 0) {
                    // Sorting
                    Collections.sort(clinicHourLists, new Comparator<BookingItem>() {
                        @Override
                        public int compare(BookingItem o1, BookingItem o2) {
                            // Packs date and session into one number: year 113, month 5, day 20,
                            // session 2 gives 11300000 + 5000 + 200 + 2 = 11305202; the order
                            // holds while day is below 100 and session below 10.
                            int key1 = o1.getYear()*100000 + o1.getMonth()*1000 + o1.getDay()*10 + o1.getTime();
                            int key2 = o2.getYear()*100000 + o2.getMonth()*1000 + o2.getDay()*10 + o2.getTime();
                            return key1-key2;
                        }
                    });
                    TextView myTextView1 = findViewById(R.id.step1Text);
                    myTextView1.setText(doctorList.get(which));
                    myTextView1.setTextColor(Color.WHITE);
                    ImageButton myIB = findViewById(R.id.step1);
                    myIB.setBackgroundResource(R.drawable.booking0302);
                    isReady[0] = 1;
                } else {
                    isReady[0] = 0;
                    CommonFunction.showAlertDialog(context,"門診時間錯誤","該時段無醫生門診資訊，請重新填寫");
                }
                // Runs whether or not sessions were found, so switching doctor always drops an
                // earlier session choice.
                ImageButton myIB = findViewById(R.id.step2);
                myIB.setBackgroundResource(R.drawable.bbooking0400);

                TextView myTextView = findViewById(R.id.step2Text);
                myTextView.setTextColor(Color.WHITE);
                myTextView.setText("");
                isReady[1] = 0;
            }
        });
        ab.create().show();
    }

    /**
     * By-doctor second step: lists the doctor's sessions by date and session, and stores the
     * tapped one as targetBookingItem.
     */
    protected void getDateType2(final ImageButton myButton)
    {
        this.items = new String[clinicHourLists.size()];
        for (int i = 0;i < clinicHourLists.size();i++){
            BookingItem dli = clinicHourLists.get(i);
            String TimeStamp = CommandPool.timeList[dli.getTime()];
            items[i] = String.format(Locale.TAIWAN,"%d/%d/%d %s %s %s",dli.getYear(),dli.getMonth(),dli.getDay(),dli.getWeekDayName(),TimeStamp,dli.getMemo());
        }
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("請選擇看診時間與時段");
        ab.setItems(this.items,new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                targetBookingItem = clinicHourLists.get(which);
                TextView myTextView1 = findViewById(R.id.step2Text);
                String TimeStamp = CommandPool.timeList[targetBookingItem.getTime()];
                myTextView1.setText(String.format(Locale.TAIWAN,"%d年%d月%d日 %s %s診",targetBookingItem.getYear(),targetBookingItem.getMonth(),targetBookingItem.getDay(),targetBookingItem.getWeekDayName(),TimeStamp));
                // The longer date and session label uses a smaller text size than the by-date mode
                // sets.
                myTextView1.setTextSize(16);
                ImageButton myIB = findViewById(R.id.step2);
                myIB.setBackgroundResource(R.drawable.booking0402);
                isReady[1] = 1;
            }
        });
        ab.create().show();
    }

    /**
     * Switches the two mode buttons and step images to match nowType and drops every selection, so
     * no choice made in one mode can carry into the other.
     */
    private void changeFunctionArea()
    {
        ImageButton myButton1 = findViewById(R.id.about01);
        ImageButton myButton2 = findViewById(R.id.about02);
        ImageButton step1 = findViewById(R.id.step1);
        ImageButton step2 = findViewById(R.id.step2);
        TextView step1Text = findViewById(R.id.step1Text);
        TextView step2Text = findViewById(R.id.step2Text);
        if (nowType == 0) {
            myButton1.setSelected(true);
            myButton2.setSelected(false);
            step1.setBackgroundResource(R.drawable.abooking0300);
            step2.setBackgroundResource(R.drawable.abooking0400);
        } else {
            myButton1.setSelected(false);
            myButton2.setSelected(true);
            step1.setBackgroundResource(R.drawable.bbooking0300);
            step2.setBackgroundResource(R.drawable.bbooking0400);
        }
        step1Text.setText("");
        step2Text.setText("");
        Arrays.fill(this.step1,0);
        Arrays.fill(this.step2,0);
        Arrays.fill(isReady,0);
    }

    private final View.OnClickListener functionButton = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The tag must be a numeric string or parseInt throws NumberFormatException; tags 0
            // and 1 run the two steps, 4 confirms, 5 resets the current mode, 6 and 7 choose a
            // mode, and any other tag returns to the previous page.
            switch(Integer.parseInt(view.getTag().toString())){
                case 0:
                    // 取得時間(Calendar)
                    if (nowType == 0){
                        getDate((ImageButton)view);
                    } else {
                        getDoctorType2((ImageButton)view);
                    }
                    break;
                case 1:
                    // 取得時段(ListDialog)
                    if (isReady[0] == 1) {
                        if (nowType == 0) {
                            getDoctorType1((ImageButton)view);
                        } else {
                            getDateType2((ImageButton)view);
                        }
                    } else {
                        CommonFunction.showAlertDialog(context,"順序錯誤","請先選擇看診日期");
                    }
                    break;
                default:
                    returnSelectPage();
                    break;
                case 4:
                    int valid = 0;
                    // Both flags must be 1, which also means targetBookingItem was set by a step 2
                    // dialog.
                    for (int k = 0;k < isReady.length;k++)
                        valid += isReady[k];
                    if (valid == 2){
                        askForBooking(targetBookingItem);
                    } else {
                        CommonFunction.showAlertDialog(context,"輸入錯誤","各選項都不可空白，不便之處還請見諒，謝謝");
                    }
                    break;
                case 5:
                    changeFunctionArea();
                    break;
                case 6:
                    nowType = 0;
                    changeFunctionArea();
                    break;
                case 7:
                    nowType = 1;
                    changeFunctionArea();
                    break;
            }
        }
    };

    /**
     * First of three confirmations: this dialog leads to the server query, whose reply leads to
     * confirmBooking.
     */
    private void askForBooking(final BookingItem targetItem){
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setTitle("掛號確認");
        myAlertDialog.setMessage(targetItem.toAskBookingString());

        myAlertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                checkBooking();
            }
        });
        myAlertDialog.setNegativeButton("取消", null);
        myAlertDialog.show();
    }

    /**
     * Queries a registration number for the chosen session behind a cover that the callback always
     * hides.
     */
    private void checkBooking()
    {
        showCover("讀取中","等待該門診掛號資訊");
        final ScheduleItem scheduleItem = targetBookingItem.getScheduleItem();
        BookingTool.queryRegNo(scheduleItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryRegNoResult(boolean success, RegNoItem response) {
                if (success) {
                    // A message id of "0" means success; any other id shows the server's message
                    // and the flow stops.
                    if (response.getMsgId().equals("0")) {
                        targetRegNoItem = response;
                        // Looks up the hospital name by the session's hospital code in the shared
                        // map, so that code must be a key of the map.
                        HospitalInfoItem hospitalInfoItem = share.hospitalInfoItemByCode.get(scheduleItem.getsHcode());
                        String hospitalName = hospitalInfoItem.gethCname();
                        String bookingInfo = scheduleItem.getBookingMsg(hospitalName, response.getdNo());
                        confirmBooking(bookingInfo);
                    } else {
                        CommonFunction.showAlertDialog(context, "", response.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(context,"","發生不明錯誤，可能是網路問題，請稍後在試。");
                }
                hideCover();
            }
        });
    }

    /**
     * The neutral button moves on to data entry; declining leaves the selections so the user can
     * pick again.
     */
    private void confirmBooking(final String bookingInfo){
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(OnLineBookingSetup.this);
        myAlertDialog.setTitle("掛號回覆");
        myAlertDialog.setMessage(bookingInfo);

        myAlertDialog.setNeutralButton("確定掛號", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                gotoDataInputPage();
            }
        });
        myAlertDialog.setNegativeButton("放棄掛號", null);

        myAlertDialog.show();
    }

    private void gotoDataInputPage(){
        Intent intent = new Intent();
        Gson gson = new Gson();
        intent.setClass(OnLineBookingSetup.this, OnLineBookingSetupDataInput.class);
        // Both objects go across as Gson JSON under the data-input screen's own keys.
        intent.putExtra(OnLineBookingSetupDataInput.BOOKING_ITEM,gson.toJson(targetBookingItem));
        intent.putExtra(OnLineBookingSetupDataInput.REG_NO_ITEM,gson.toJson(targetRegNoItem));
        // Keeps the shared session open through the onPause that starting the next screen
        // triggers.
        share.setGotoNextPage(true);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the data-input screen closes this screen too; any other result returns
        // the user here with the selections kept.
        if (resultCode == RESULT_OK){
            finish();
        }
    }
}
