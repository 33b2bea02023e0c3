/*
 * Lists health news items fetched by the GetHealthList stored on share, and opens HealthDetail for
 * a tapped item. onCreate shows a progress dialog, creates the loader if absent, and starts the
 * fetch with this activity as callback. callBackFunction then receives status codes, and on
 * isGetHealthList_Finish it builds the list on the UI thread. The adapter holds only a count, and
 * getView reads each NewsItem from share.getHealthList by position, so the shared list and the
 * adapter must stay the same size. gotoNextPage is set before each move this screen makes, so
 * onPause does not call share.close().
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.GetHealthList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.NewsItem;

public class HealthList extends CommonFunctionCallBackActivity {

    final Context context=this;
    private ApplicationShare share;
    private ProgressDialog progressDialog;
    private ListView base;
    private MyCustomAdapter listBaseAdapter;
    /**
     * Set false when the loader reports GetHealthNextPage_NoNewPage.
     */
    private boolean isHaveNextPage;
    /**
     * The row to scroll to on the next display: 0 at first, then the last index of the list as it
     * was last shown.
     */
    private int nowShowHealthIndex;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        share=(ApplicationShare) this.getApplication();
        share.setGotoNextPage(false);
        
        isHaveNextPage=true;
        nowShowHealthIndex=0;
        
        // Cancelling this dialog before the list loads leaves the screen with result 1003 through
        // cancel().
        progressDialog = ProgressDialog.show(context, "" , "載入中..." , true, true, new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel(true);
                }
        });
        
        
        base=findViewById(R.id.base);
        base.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index,
                    long id) {
                // The clicked position indexes the shared list directly, matching how getView
                // builds rows.
                NewsItem selectHealthItem=share.getHealthList.getHeadthList().get(index);
                // Set before starting the detail screen so the pause that follows does not close
                // the shared state.
                share.setGotoNextPage(true);
                Intent intent=new Intent();
                intent.setClass(HealthList.this, HealthDetail.class);
                intent.putExtra("Target News String", selectHealthItem.getMessage());
                intent.putExtra("Target Url String", selectHealthItem.getUrlString());
                // The request code is not checked; onActivityResult looks only at the result code.
                startActivityForResult(intent, 0);
            }
        });
        
        // The loader lives on the application object, so it is created once and reused when this
        // screen opens again.
        if(share.getHealthList==null)
            share.getHealthList=new GetHealthList(this);
        share.getHealthList.startGetHealthList(this);
    }
    

    
    protected void cancel(boolean b) {
        progressDialog.dismiss();
        returnSelectPage();
    }

    
    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        if(!share.isContinue())
            share.restart();
    }


    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        if(!share.isGotoNextPage())
            share.close();
    }
    
    
    public void returnToMenu(View v){
        backToMenu();
    }
    
    /**
     * No setResult here, so the caller gets the Activity default, RESULT_CANCELED.
     */
    private void backToMenu() {
        share.setGotoNextPage(true);
        finish();
    }

    
    /**
     * 復寫返回鈕功能
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            keyCode=KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if(!share.isGotoNextPage()){
            // Only a departure this screen did not start clears the continue flag and returns
            // closeAndReset, so the screen that opened the list can unwind as well.
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent: a closeAndReset from HealthDetail finishes this list and
        // passes the code on.
        if(resultCode==CommandPool.closeAndReset){
            share.setGotoNextPage(true);
            setResult(CommandPool.closeAndReset);
            finish();
        }
        if(resultCode==Activity.RESULT_OK){
            // HealthDetail returns RESULT_OK from its back button or back key, and this points
            // loader callbacks at this list again.
            share.getHealthList.setParentFunction(this);
        }
            
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        share.setGotoNextPage(true);
        backToMenu();
        
    }

    public void returnSelectPage(){
        share.setGotoNextPage(true);
        setResult(1003);
        finish();
    }

    @Override
    public void callBackFunction(int errorCode){
        super.callBackFunction(errorCode);
        if(progressDialog.isShowing()) progressDialog.dismiss();
        switch (errorCode) {
        case CommandPool.GetHealthNextPage_NoNewPage:
            isHaveNextPage=false;
            share.cf.showAlertDialog(context, "讀取完成", "沒有下一頁了!!"
                    ,0);
            break;
        case CommandPool.isGetHealthList_Fail_NetworkError:
            share.cf.showAlertDialog(context, "網路問題", "請檢查網路連線是否可以使用並離開程式重新再試!!"
                    ,999);
            break;
        case CommandPool.isGetHealthList_Finish:
            if(progressDialog!=null)
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            // showAllData changes the ListView, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    showAllData();
                }
            });
            break;
        default:
            share.cf.showAlertDialog(context, "錯誤", "發生異常，請稍候再試!!"
                    ,999);
        }
    }
    
    
    public void showAllData(){
        // The array is left full of nulls and only gives the adapter its count, while getView
        // reads the text from the shared list; for example, 12 loaded items give 12 rows.
        String[] healthNewNameList=new String[share.getHealthList.getHeadthList().size()];
        base.setAdapter(new MyCustomAdapter(this, R.layout.newsitem, healthNewNameList));
        scrollMyListViewToBottom();
    }
    
    private void scrollMyListViewToBottom() {
        // Posting waits until the ListView has taken the new adapter, so setSelection acts on the
        // updated list.
        base.post(new Runnable() {
            @Override
            public void run() {
                // Selects the index saved from the previous display, then saves the current last
                // index. Example: a first load of 10 items selects 0 and saves 9, and a later
                // display of 20 selects 9 and saves 19. An empty list would give -1, which is
                // clamped to 0.
                base.setSelection(nowShowHealthIndex);
                nowShowHealthIndex=share.getHealthList.getHeadthList().size()-1;
                if(nowShowHealthIndex<0) nowShowHealthIndex=0;
            }
        });
    }
    
    private void showDetail(String title,String message) {
        LayoutInflater alertInflater = LayoutInflater.from(context);
        View inflatedLayout = alertInflater.inflate(R.layout.show_message_dialog, null);
        // The message text is set only after show(), because the dialog's content views are
        // created when it is shown.
        AlertDialog showMessageDialog= new AlertDialog.Builder(context).setTitle(title).setView(inflatedLayout)
        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {}
            }).show();
        TextView messageView=showMessageDialog.findViewById(R.id.message);
        messageView.setText(message);
    }
    
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and fills it from the shared item at the same position;
            // the row's tag holds that item's message text.
            View itemView=getLayoutInflater().inflate(R.layout.newsitem, parent, false);
            NewsItem newsItem=share.getHealthList.getHeadthList().get(position);
            TextView newStringBase= itemView.findViewById(R.id.newString);
            newStringBase.setText(newsItem.getTitle());
            TextView dateStringBase= itemView.findViewById(R.id.dateSTring);
            dateStringBase.setText(newsItem.getDateString());
            
            itemView.setTag(newsItem.getMessage());
            return itemView;
        }
    }
}
