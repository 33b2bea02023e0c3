/*
 * Shows the saved reminders from RemindHelper in a ListView, with one extra row at the end whose
 * two buttons add a reminder, either by manual setup (RemindDataSetup) or from a booking lookup
 * (OnLineBookingReaderDataInput). Tapping a reminder row opens a confirm dialog; confirming
 * removes only that reminder from RemindHelper and rebuilds the list. totalItemCount is both the
 * reminder count and the position of the add row, and is refreshed in showData and after a child
 * screen returns, when the stored list is reread. The shared gotoNextPage flag is set before
 * moving to another screen, so onPause and onUserLeaveHint do not close the session.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Remind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.data.CommandPool;

import java.util.Locale;

/*打开界面后，显示一下提示框让用户选择
有以下功能：
1.设置新提醒
2.关闭提醒
 */

public class RemindDataList extends CommonFunctionCallBackActivity {
    private ListView base;
    /**
     * Position of the tapped reminder, or -1 when none; read later by the dialog's confirm
     * handler.
     */
    private int nowSelectIndex;
    private RemindHelper remindHelper;
    /**
     * Number of stored reminders, which is also the position of the trailing add row.
     */
    private int totalItemCount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        // Cleared on entry so a pause counts as leaving the flow until a navigation method sets it
        // again.
        share.setGotoNextPage(false);
        // The token falls back to the string "null" when the key is absent; the same preference
        // name is handed to RemindHelper.
        String token = context.getSharedPreferences("RemindPlst", 0).getString("token", "null");
        remindHelper = new RemindHelper(token, context,"RemindPlst");
        this.totalItemCount = remindHelper.getAllremind().size();
        this.nowSelectIndex = -1;
        this.base = findViewById(R.id.base);
        this.base.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The last row is the add-new row, which holds no reminder to cancel.
                if (position == totalItemCount) {
                    return;
                }
                RemindDataList.this.nowSelectIndex = position;
                // Any position below totalItemCount maps directly to the reminder list, because
                // rows are built in the same order.
                BookingItem item = remindHelper.getAllremind().get(position);
                String resultString = String.format(Locale.TAIWAN,"確定要取消 %d月%d日 %s%s醫師 的門診預約掛號?\n請注意，本功能僅為取消提醒，並不會取消門診，若是要取消門診掛號，請至\"查詢掛號\"功能取消。",item.getMonth(),item.getDay(),item.getDeptName(),item.getDocName());
                RemindDataList.this.showCancelRemindDialog("取消提醒",resultString);
            }
        });
        showData();
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // If the shared session was marked as not continuing, it is restarted on return to this
        // screen.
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
        // Logging and the shared session are stopped only when the pause is not caused by moving
        // to another screen of the app.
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
        // The caller receives result code 1001 to mean a normal return to its menu.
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
            // Replacing the key code keeps the superclass from also running its own back handling
            // after this screen has finished.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app without a navigation flag ends the session, and closeAndReset tells the
        // caller to reset too.
        if(!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent Data) {
        super.onActivityResult(requestCode, resultCode, Data);
        // The child screen may have added a reminder, so the list is reread from storage and the
        // selection is dropped; request and result codes are not checked.
        remindHelper.remindListReader();
        this.totalItemCount = remindHelper.getAllremind().size();
        this.nowSelectIndex = -1;
        showData();
    }
    private void goToNextPage()
    {
        share.setGotoNextPage(true);
        Intent intent = new Intent();
        intent.setClass(this,RemindDataSetup.class);
        startActivityForResult(intent, 0);
    }
    private void getBookingList()
    {
        share.setGotoNextPage(true);
        Intent intent = new Intent();
        intent.setClass(this,OnLineBookingReaderDataInput.class);
        // Marks the booking lookup as started from this screen.
        intent.putExtra("is from remind",true);
        startActivityForResult(intent,0);
    }
    public void showData()
    {
        this.totalItemCount = remindHelper.getAllremind().size();
        // One slot more than the reminder count makes room for the add row; the entries stay null
        // because getView reads data from RemindHelper and uses only the count.
        String[] rows = new String[totalItemCount+1];
        ArrayAdapter<String> adapter = new MyCustomAdapter(this,
                R.layout.registerlistitem, rows);
        base.setAdapter(adapter);
    }
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context ctx, int txtViewResourceId,
                               String[] objects) {
            super(ctx, txtViewResourceId, objects);

        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            // A new row is inflated for every position; the recycled view is not reused.
            View row = getLayoutInflater().inflate(R.layout.reminditem, prnt,false);
            // The add row hides the memo area and shows both add buttons instead of reminder
            // details.
            if(position == totalItemCount)
            {
                final LinearLayout memo=row.findViewById(R.id.memoArea);
                memo.setVisibility(View.GONE);
                ImageButton addButton = row.findViewById(R.id.addNewRemind);
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        goToNextPage();
                    }
                });
                addButton = row.findViewById(R.id.addNewRemindFromBooking);
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        getBookingList();
                    }
                });
            }
            else
            {
                BookingItem item = remindHelper.getAllremind().get(position);
                TextView tv = row.findViewById(R.id.remindIndex);
                // Labels are 1-based: position 0 shows reminder 1.
                tv.setText(String.format(Locale.TAIWAN,"提醒 %d",position+1));
                tv = row.findViewById(R.id.dateString);
                int year = item.getYear();
                // A year below 1000 gets 1911 added, so a stored 113 is shown as 2024.
                if (year<1000)
                {
                    year = year + 1911;
                }
                tv.setText(String.format(Locale.TAIWAN,"%d年%d月%d日 %s",year,item.getMonth(),item.getDay(),item.getWeekDayName()));
                tv = row.findViewById(R.id.timeString);
                // The stored time value indexes CommandPool.timeList.
                tv.setText(CommandPool.timeList[item.getTime()]);
                tv = row.findViewById(R.id.deptName);
                tv.setText(item.getDeptName());
                tv = row.findViewById(R.id.docName);
                tv.setText(String.format("%s 醫師",item.getDocName()));
                tv = row.findViewById(R.id.registerNo);
                tv.setText(String.format(Locale.TAIWAN,"看診號碼: %d",item.getRegisterNo()));
                tv = row.findViewById(R.id.remindNo);
                tv.setText(String.format(Locale.TAIWAN,"提醒號: %d",item.getRemindNo()));
            }
            return row;
        }

    }
    //
    // 跳出 取消提醒 的對話盒
    //
    private void showCancelRemindDialog(String title,String message)
    {
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

        alertbox.setTitle(title);
        alertbox.setMessage(message);
        // The positive button only dismisses; the neutral button carries the confirm action.
        alertbox.setPositiveButton("取消",null);
        alertbox.setNeutralButton("確定",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Deletes the reminder at the position saved when the row was tapped.
                RemindDataList.this.cancelRemindItem(remindHelper.getAllremind().get(nowSelectIndex));
            }
        });
        alertbox.show();
    }
    private void cancelRemindItem(BookingItem item)
    {
        // The cover stays up while the reminder is removed and the list is rebuilt.
        showCover("刪除提醒","刪除提醒作業進行中，請稍候");
        remindHelper.remindListRemove(item);
        showData();
        hideCover();
    }
}
