/*
 * Shows the patient's online bookings, which arrive as JSON intent extras, and lets the user
 * cancel one. Tapping a row or pressing the function button with tag 1014 goes through a same-day
 * check and then a confirmation dialog. Confirming calls BookingTool.cancelBooking. On success it
 * removes the reminder and re-queries the bookings, then rebuilds the list or, if none remain,
 * returns to the select page. The shared share object carries a go-to-next-page flag, which
 * decides whether pausing or leaving the activity also closes the shared session.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Booking;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.common.AboutTimeClass;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.his.data.RegCancelBookingItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.data.RegQueryBookingItem;
import com.dradetor.mobile.library.his.request.BookingTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnLineBookingList extends CommonFunctionCallBackActivity {
    
    /**
     * Intent extra keys; both values are JSON strings decoded with Gson in onCreate.
     */
    public static final String REG_PATIENT_ITEM = "reg patient item";
    public static final String BOOKING_LIST = "booking list";
    
    private ListView base;
    
    private RegPatientItem regPatientItem;
    /**
     * Replaced wholesale after each successful re-query; the adapter reads rows from it by
     * position, so it must match the adapter's item count.
     */
    private List<BookingItem> bookingList;
    
    //-1 代表沒有選
    //以外 代表選中項目的位置
    private int nowSelectIndex;
    
    /**
     * Built from the token stored in the "RemindPlst" preferences, which defaults to the literal
     * string "null" when absent; used only to drop the reminder of a cancelled booking.
     */
    private RemindHelper remindHelper;
    
    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate (savedInstanceState);
        
	// Remove title bar
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
	this.setContentView(R.layout.onlinebookingreaderlist);
        //預設讓該app是結束狀態
        share.setGotoNextPage(false);
        
        Gson gson = new Gson();

        regPatientItem = gson.fromJson(getIntent().getStringExtra(REG_PATIENT_ITEM), RegPatientItem.class);
        // TypeToken is needed because a generic List type cannot be passed as a plain class;
        // showData reads this list's size, so the extra must be present.
        bookingList = gson.fromJson(getIntent().getStringExtra(BOOKING_LIST), new TypeToken<List<BookingItem>>(){}.getType());
        
        String token = context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).getString("token", "null");
        remindHelper = new RemindHelper(token, this, "RemindPlst");
        
        base = this.findViewById(R.id.base);
	// Selecting a row immediately starts the cancel flow, and also records the position so the
	// 1014 button can repeat it.
	base.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                public void onItemClick(
                    AdapterView<?> parent, 
                    android.view.View v, 
                    int position, 
                    long id)
                {
                    nowSelectIndex = position;
                    v.setSelected(true);
                    makeSureCancelBooking(bookingList.get(position));
                }
            }
          );
        // Builds the adapter and resets the selection to -1.
        showData();
    }
    
    @Override
    protected void onResume(){
        share.cf.nslog("on resume");
        super.onResume();
        // When the shared session is no longer marked as continuing, it is restarted on return to
        // this screen.
        if(!share.isContinue()){
            share.restart();
        }
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        // Logging starts whenever the activity becomes visible; onPause stops it unless a page
        // change is in progress.
        share.cf.startLog("YOUR_LOG_SERVICE_KEY");
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        share.cf.nslog("pause");
        // A pause without the next-page flag means the app is being left, so logging stops and the
        // shared session closes.
        if(!share.isGotoNextPage()){
            share.cf.stopLog();
            share.close();
        }
    }
    
    /*
     * 按下回傳按鈕
     */
    public void returnToMenu(View view){
        returnSelectPage();
    }
    
    /*
     * 返回選擇頁面
     */
    private void returnSelectPage(){
        // The flag must be set before finish, because the onPause that finish triggers would
        // otherwise close the shared session.
        share.setGotoNextPage(true);
        setResult(RESULT_OK);
        finish();
    }
    
    /*
     * 手機上面的返回鍵
     */          
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back or home returns to the select page; keyCode is then swapped to KEYCODE_0 so the
        // superclass does not also run its own back handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)){
            share.setGotoNextPage(true);
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);	
    }
    
    @Override
    protected void onUserLeaveHint(){
        super.onUserLeaveHint();
        // Leaving the app without the next-page flag stops the session and finishes with
        // closeAndReset so the caller can reset.
        if(!share.isGotoNextPage()){
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }
    
    public void allFunctionkButtonlistener(View view){
        // The button's tag must be a numeric string, or parseInt throws. With no selection (-1),
        // 1014 does nothing.
        int key = Integer.parseInt(view.getTag().toString());
        switch(key){
            case 1014:
                if(nowSelectIndex > -1 && bookingList.size() != 0){
                    makeSureCancelBooking(bookingList.get(nowSelectIndex));
                }
                break;
            default:
                //其他鍵都直接回選單
                returnSelectPage();
                break;
        }
    }

    private void makeSureCancelBooking(BookingItem item){
        // Bookings dated today cannot be cancelled, so only an alert is shown; other dates go on
        // to confirmation.
        if(AboutTimeClass.isToday(item.getYear(), item.getMonth(), item.getDay())){
            CommonFunction.showAlertDialog(context, "取消掛號確認", "當日掛號不可取消。");
        } else {
            confirmCancelBooking(item);
        }
    }
    
    private void confirmCancelBooking(final BookingItem bookingItem){
        // For example, month 3, day 15, department "內科" and doctor "王" produce "確定要取消 3月15日 內科王醫師
        // 的門診預約掛號?".
        String message = String.format(
                Locale.TAIWAN, 
                "確定要取消 %d月%d日 %s%s醫師 的門診預約掛號?",
                bookingItem.getMonth(),
                bookingItem.getDay(),
                bookingItem.getDeptName(),
                bookingItem.getDocName());
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消掛號確認");
        builder.setMessage(message);
        // Only the neutral button cancels. "離開" just dismisses, and the dialog is not cancelable,
        // so the user must pick one.
        builder.setNeutralButton("確定取消", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelBooking(bookingItem);
            }
        });

        builder.setPositiveButton("離開", null);
        builder.setCancelable(false);
        builder.show();
    }
    
    private void cancelBooking(final BookingItem bookingItem){
        // The cover blocks input during the request, and hideCover runs after every branch of the
        // callback.
        showCover("", getString(R.string.data_loading_msg));        
        BookingTool.cancelBooking(regPatientItem, bookingItem.getRegQueryBookingItem(), new BookingTool.BookingToolCallback(){
            @Override
            public void cancelBookingResult(boolean isSuccess, RegCancelBookingItem regCancelBookingItem) {
                if(isSuccess){
                    // isSuccess only means the request completed. A msgId of "0" means the
                    // cancellation succeeded; any other id shows the server's message text.
                    if(regCancelBookingItem.getMsgId().equals("0")){
                        cancelBookingSuccessFlow(bookingItem);
                    } else {
                        CommonFunction.showAlertDialog(context, "", regCancelBookingItem.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試。");
                }
                
                hideCover();
            }
        });
    }
    
    private void cancelBookingSuccessFlow(BookingItem item){
        // The reminder is removed before the dialog. Pressing OK re-queries so the list reflects
        // the server.
        remindHelper.remindListRemove(item);
        
        new AlertDialog.Builder(context)
            .setTitle("")
            .setMessage("您〔成功〕的取消了本次的網路預約掛號")
            .setNeutralButton("確定", new AlertDialog.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    queryBooking();
                }
            })
            .setCancelable(false)
            .show();
    }
    
    private void queryBooking(){
        showCover("", getString(R.string.data_loading_msg));
        BookingTool.queryBooking(regPatientItem, new BookingTool.BookingToolCallback(){
            @Override
            public void queryBookingResult(boolean isSuccess, List<RegQueryBookingItem> list) {
                if(isSuccess){
                    queryBookingSuccessFlow(list);
                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試。");
                }
                hideCover();
            }
        });
    }
    
    private void queryBookingSuccessFlow(List<RegQueryBookingItem> list){
        // An empty result means no online bookings remain, so the dialog sends the user back to
        // the select page. Otherwise each query item is converted into a BookingItem and replaces
        // the old list.
        if(list.size() != 0){
            List<BookingItem> newBookingList = new ArrayList<BookingItem>();
            for(RegQueryBookingItem i: list){
                newBookingList.add(new BookingItem(i));
            }

            bookingList = newBookingList;
            showData();
        } else {
            showAlertDialogReturn("", "查無掛號資訊\n這裡僅會列出經由網路掛號處理的資料，\n您如不是透過網路掛號處理的掛號(如:語音掛號,人工掛號)，請以電話查詢。");
        }
    }
    
    private void showAlertDialogReturn(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                returnSelectPage();
            }
        });

        builder.setCancelable (false);
        builder.show();
    }
    
    /*
     * 這裡列出因爲子網路預約掛號而掛號的資料
     */
    private void showData(){
        // The selection is reset because positions from the previous list no longer apply.
        nowSelectIndex = -1;
        
        // This array of nulls only gives the adapter its item count; getView takes each row's data
        // from bookingList by position.
        String[] tempStr = new String[bookingList.size()];
        base.setAdapter(new MyCustomAdapter(this, R.layout.bookingreaderitem, tempStr));
    }
    
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId,
                String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {   
            LayoutInflater inflater = getLayoutInflater();
            // A fresh row view is inflated on every call; convertView is not reused.
            View customView = inflater.inflate(R.layout.bookingreaderitem, parent, false);
            
            // The row's TextViews are found by the tags "2001" to "2006". The booking time is an
            // index into CommandPool.timeList, so it must be within that array's bounds.
            BookingItem item = bookingList.get(position);
               
            ((TextView)customView.findViewWithTag("2001")).setText(String.format(Locale.TAIWAN, "%d", item.getRegisterNo()));
            ((TextView)customView.findViewWithTag("2002")).setText(String.format(Locale.TAIWAN, "%d年%d月%d日", item.getYear(), item.getMonth(), item.getDay()));
            ((TextView)customView.findViewWithTag("2003")).setText(CommandPool.timeList[item.getTime()]);
            ((TextView)customView.findViewWithTag("2004")).setText(item.getDeptName());
            ((TextView)customView.findViewWithTag("2005")).setText(item.getRoomID());
            ((TextView)customView.findViewWithTag("2006")).setText(item.getDocName());
            return customView;   
        }
    }
}
