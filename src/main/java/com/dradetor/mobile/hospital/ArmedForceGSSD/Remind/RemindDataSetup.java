/*
 * Builds one reminder in three steps: a date, a clinic slot (department, time and doctor), then
 * register and remind numbers; the finished item is saved through RemindHelper. On create,
 * GetClinicHourList loads the clinic schedule in the background under a loading cover and fills
 * bookingList. A picked date filters bookingList into clinicHourLists, keeping only slots on that
 * day at or after a time threshold, and sorts them for the slot dialog. isReady holds one flag per
 * step, and the save button acts only when all three are set. All buttons go through
 * functionButtom, which branches on each view's tag.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Remind;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.common.AboutTimeClass;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.data.CommandPool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RemindDataSetup extends CommonFunctionCallBackActivity {

    /**
     * The month is 0-based as in Calendar; the weekday runs 0 to 6 with Sunday as 0.
     */
    private final int[] step1 = {0,0,0,0};//year,month,day,weekday
    private final int[] step2 = {0,0,0};
    /**
     * Register and remind numbers; they also seed the number dialog when it reopens.
     */
    private final int[] step3 = {0,0};//get number for register and remind
    /**
     * One flag per step (date, slot, numbers), each 0 or 1; save needs their sum to be 3.
     */
    private final int[] isReady = {0,0,0};

    /**
     * Set to 0 here; it chooses which drawable the slot button gets after a date is picked.
     */
    private int nowType;
    private List<BookingItem> clinicHourLists;
    /**
     * The full clinic schedule; it stays empty until the load succeeds.
     */
    private List<BookingItem> bookingList;
    /**
     * The slot picked in step 2; the step 3 numbers are written onto it when saving.
     */
    private BookingItem nowSelectItem;
    private RemindHelper remindHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remindsetup);
        share.setGotoNextPage(false);
        this.nowType = 0;
        this.clinicHourLists = new ArrayList<>();
        this.bookingList = new ArrayList<>();

        String token = context.getSharedPreferences("RemindPlst", 0).getString("token", "null");
        remindHelper = new RemindHelper(token, context,"RemindPlst");
        ImageButton base = findViewById(R.id.sure);
        base.setOnClickListener(functionButtom);
        base = findViewById(R.id.cancel);
        base.setOnClickListener(functionButtom);
        base = findViewById(R.id.step1);
        base.setOnClickListener(functionButtom);
        base = findViewById(R.id.step2);
        base.setOnClickListener(functionButtom);
        base = findViewById(R.id.step3);
        base.setOnClickListener(functionButtom);
        // The cover stays up until the schedule callback hides it.
        this.showCover("",getString(R.string.data_loading_msg));
        final GetClinicHourList getClinicHourList = new GetClinicHourList();
        getClinicHourList.getData(new GetClinicHourList.Callback() {
            @Override
            public void result(boolean isSuccess) {
                // Only a successful load replaces bookingList; a failure is reported and leaves it
                // empty. The cover is hidden either way.
                if(isSuccess)
                {
                    bookingList = getClinicHourList.getBookingItemListForRemind();
                    RemindDataSetup.this.hideCover();
                }
                else
                {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試。");
                    RemindDataSetup.this.hideCover();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        if(!share.isContinue()) {
            share.restart();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        share.cf.startLog("8XMVZVRD74VMN897YD54");
    }
    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        if(!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }
    public void returnToMenu(View v)
    {
        returnSelectPage();
    }
    private void returnSelectPage()
    {
        share.setGotoNextPage(true);
        setResult(1001);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME))
        {
            share.setGotoNextPage(true);
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if(!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }

    }
    private final View.OnClickListener functionButtom =new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button's tag is parsed as an int; tags 0, 1, 2 and 4 pick a step or save, and
            // any other value falls to default and returns to the caller.
            int tmp = Integer.parseInt(v.getTag().toString());//index of view
            switch(tmp)
            {
                case 0://选择日期
                    getDate((ImageButton)v);
                    break;
                case 1://選擇看診科別
                    // The slot list exists only after a date is picked, so step 2 is refused until
                    // step 1 is done.
                    if(isReady[0]==1)
                        getDoctorType1((ImageButton)v);
                    else
                        CommonFunction.showAlertDialog(context,"順序錯誤","請先選擇看診日期");
                    break;
                case 2://看診號與提醒號
                    getNO((ImageButton)v);
                    break;
                case 4://滙入
                    int readyCount = 0;
                    for(int i=0;i<isReady.length;i++) {
                        readyCount += isReady[i];
                    }
                    if(readyCount==3)
                    {
                        // The numbers from step 3 are copied onto the chosen slot before it is
                        // stored as a reminder.
                        nowSelectItem.setRegisterNo(step3[0]);
                        nowSelectItem.setRemindNo(step3[1]);
                        remindHelper.remindListAdd(nowSelectItem);//滙入提醒資料
                        returnSelectPage();
                    }
                    else
                    {
                        CommonFunction.showAlertDialog(context,"輸入錯誤","各選項都不可空白，不便之處還請見諒，謝謝");
                    }
                    break;
                default://回選單 - Cancel
                    returnSelectPage();
                    break;
            }
        }
    };
    //call DatePickDialog and input date.
    protected void getDate(final ImageButton dateButton)
    {
        Calendar initialDate = Calendar.getInstance(Locale.TAIWAN);
        Calendar minDate = Calendar.getInstance(Locale.TAIWAN);
        Date date = new Date();
        // minDate holds the current time of day, not midnight.
        minDate.setTime(date);//系统当前时间

        // A previously picked date reopens the picker on that day; step1[1] is 0-based, so 2024,
        // 0, 15 becomes "2024-1-15", which parses as January 15.
        if(step1[0]>0)//有先前的日期，所以不用更換日期
        {
            int valueY = step1[0];
            int valueM = step1[1] + 1;
            int valueD = step1[2];
            String dateStrForStep1 = valueY + "-" + valueM + "-" + valueD;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
            formatter.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            Date dateForStep1;
            try {
                dateForStep1 = formatter.parse(dateStrForStep1);
                if (dateForStep1 != null) {
                    // The picker gets this as its initial date only; it gets no upper bound.
                    initialDate.setTime(dateForStep1);
                }
            } catch (ParseException e) {
                // If parsing fails, initialDate stays at now and the picker opens on today.
                e.printStackTrace();
            }
        }
        else {
            initialDate.setTime(date);
        }
        int y = initialDate.get(Calendar.YEAR);
        int m = initialDate.get(Calendar.MONTH);
        int d = initialDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar choiceDate = Calendar.getInstance();
                choiceDate.set(year,month,day);
                // Calendar.set keeps the time of day taken when choiceDate was created, just after
                // minDate, so choosing today is not rejected as past.
                if(minDate.after(choiceDate))
                {
                    CommonFunction.showAlertDialog(context,"日期錯誤","選擇時間已過，請重新選擇");
                }
                else
                {
                    // Milliseconds are cut to whole days by truncation, so a date 60 days ahead
                    // passes and one 61 days ahead is refused.
                    long timePoor = (choiceDate.getTimeInMillis() - minDate.getTimeInMillis());
                    timePoor /= (1000);//转换成秒
                    timePoor /= (24*60*60);
                    if (timePoor > 60)
                    {
                        CommonFunction.showAlertDialog(context,"日期錯誤","選擇提示時間過久，請重新選擇");
                    }
                    else {
                        dateButton.setBackgroundResource(R.drawable.booking0302);
                        TextView tmpTextView = findViewById(R.id.step1Text);
                        tmpTextView.setTextColor(Color.WHITE);
                        int monthNumber = month + 1;//Calendar中月份從0開始
                        // CommandPool.weekday is indexed by DAY_OF_WEEK, which runs 1 to 7.
                        tmpTextView.setText(year + "年" + monthNumber + "月" + day + "日" + CommandPool.weekday[choiceDate.get(Calendar.DAY_OF_WEEK)]);
                        step1[0] = year;//year
                        step1[1] = month;//month
                        step1[2] = day;//day
                        // DAY_OF_WEEK minus 1 gives 0 for Sunday through 6 for Saturday.
                        step1[3] = choiceDate.get(Calendar.DAY_OF_WEEK)-1;//weekday
                        if(step1[3]<0)
                            step1[3] = 7;
                        // The date step is marked done here; getDayClinicHour clears it again if
                        // the day has no slots.
                        isReady[0] = 1;
                        choiceDate.get(Calendar.DAY_OF_WEEK);
                        // If the schedule has not loaded or failed to load, only a wait message is
                        // shown, and the date flag stays set.
                        if(bookingList.isEmpty())
                        {
                            CommonFunction.showAlertDialog(context,"請稍候","目前尚未取得門診表，請稍候再試");
                        }
                        else
                        {
                            // The month is passed 1-based to match the schedule's month field.
                            getDayClinicHour(year,monthNumber,day);
                        }
                    }
                }
            }
        }, y,m,d);
        dateDialog.show();
    }
    //對應時段表，取得當日可以選擇的醫生
    private void getDayClinicHour(int y,int m,int d)
    {
        // Slots whose time value is below this threshold are left out of the chosen day's list.
        int remindNowDayTime = AboutTimeClass.getRemindNowDayTime(y,m,d);
        // Results from any earlier date are dropped before filtering.
        clinicHourLists.clear();
        boolean hasData = false;
        for (int i = 0; i<bookingList.size();i++)
        {
            BookingItem clinicTmp = bookingList.get(i);
            // A stored year plus 1911 must equal the picked year; for example, 113 matches 2024.
            if((clinicTmp.getYear()+1911 == y) && (clinicTmp.getMonth() == m) && (clinicTmp.getDay() == d))
            {
                if(clinicTmp.getTime() >= remindNowDayTime)
                {
                    hasData = true;
                    clinicHourLists.add(clinicTmp);
                }
            }
        }
        if (hasData)
        {
            Collections.sort(clinicHourLists, new Comparator<BookingItem>() {
                @Override
                public int compare(BookingItem lhs, BookingItem rhs) {
                    // Items are compared as strings of department, time and doctor joined
                    // together, so they group by department, then by time value as text.
                    String dataLeft = String.format(Locale.TAIWAN,"%s%d%s",lhs.getDeptName(),lhs.getTime(),lhs.getDocName());
                    String dataRight = String.format(Locale.TAIWAN,"%s%d%s",rhs.getDeptName(),rhs.getTime(),rhs.getDocName());
                    return dataLeft.compareTo(dataRight);
                }
            });
            //有槽可挂号
            ImageButton image = findViewById(R.id.step2);
            if(this.nowType==0)
                image.setBackgroundResource(R.drawable.abooking0400);
            else
                image.setBackgroundResource(R.drawable.bbooking0400);
            TextView tmpTextView = findViewById(R.id.step2Text);
            tmpTextView.setTextColor(Color.WHITE);
            tmpTextView.setText("");
            // The slot flag is cleared, so a slot picked for an earlier date must be chosen again
            // before saving.
            isReady[1] = 0;
        }
        else
        {
            // No slot is left on that day, so the date step is undone as well.
            isReady[0] = 0;
            CommonFunction.showAlertDialog(context,"門診時間錯誤","該日期已經沒有可以設定提醒的門診資訊，請重新填寫");
        }
    }
    /*
    叫出 對話盒來供使用者選擇 科別 時段 醫生
     */
    protected void getDoctorType1(final ImageButton doctorButton)
    {
        // One label per filtered slot, in list order, so a dialog index maps straight back to
        // clinicHourLists.
        String[] mDept = new String[clinicHourLists.size()];
        for (int i=0;i< clinicHourLists.size();i++) {
            BookingItem item = clinicHourLists.get(i);
            String time = CommandPool.timeList[item.getTime()];
            mDept[i] = String.format("%s %s %s 醫師", item.getDeptName(), time,item.getDocName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇看診科別、時段與醫生");
        builder.setItems(mDept,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                nowSelectItem = clinicHourLists.get(which);
                TextView tmpTextView = findViewById(R.id.step2Text);
                int time = nowSelectItem.getTime();
                String docName = nowSelectItem.getDocName();
                String step2TextString = String.format("%s %s 醫師", CommandPool.timeList[time],docName);
                tmpTextView.setText(step2TextString);
                ImageButton image = findViewById(R.id.step2);
                image.setBackgroundResource(R.drawable.booking0402);
                // Picking a slot completes step 2; it is cleared again if the date changes.
                isReady[1] = 1;
            }} );
        builder.create().show();
    }
    /*
    對話方塊來輸入號碼.
    填入步驟三的資料
     */
    protected void getNO(final ImageButton numberButton)
    {
        // The dialog opens with the current numbers, and its callback stores the new pair and
        // marks step 3 done.
        SelectNoDialog numberSet = new SelectNoDialog(this,new SelectNoDialog.OnSelectNoDialogListener(){
            @Override
            public void backValue(int registerNo, int remindNo) {
                numberButton.setBackgroundResource(R.drawable.set040200);
                int[] step3viewId = {R.id.step3regist,R.id.step3remind};
                step3[0] = registerNo;
                step3[1] = remindNo;
                // The view ids line up with the step3 indices: register number first, remind
                // number second.
                for (int i=0;i< step3viewId.length;i++) {
                    TextView tmpPtr = findViewById(step3viewId[i]);
                    tmpPtr.setTextColor(Color.WHITE);
                    tmpPtr.setText((String.valueOf(step3[i])));
                }
                isReady[2] = 1;
            }
        },step3[0],step3[1]);
        numberSet.show();
    }
}
