/*
 * Loads a news list through a shared GetNewsList fetcher and shows it as a list whose rows display
 * each item's title and date. onCreate shows a cancellable progress dialog, creates the fetcher on
 * the shared application object if it is absent, and starts the fetch. The fetcher reports back
 * through callBackFunction, which dismisses the dialog and either fills the list or shows an
 * alert. Tapping a row opens HealthDetail for that item, and its result returns through
 * onActivityResult. The shared gotoNextPage flag must be set before any intended navigation so
 * that onPause and onUserLeaveHint do not treat it as leaving the app.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.GetNewsList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.NewsItem;

public class NewsList   extends CommonFunctionCallBackActivity {
    /**
     * Set to false once the fetcher reports there is no further page.
     */
    private boolean isHaveNextPage;

    private ListView base;
    private ProgressDialog progressDialog;
    private MyCustomAdapter listBaseAdapter;
    /**
     * Index to select on the next list refresh; scrollMyListViewToBottom moves it to the last item
     * after each refresh.
     */
    private int nowShowNewsIndex;

    final Context context = this;
    private ApplicationShare share;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);

        share = (ApplicationShare)getApplication();
        share.setGotoNextPage(false);
        nowShowNewsIndex=0;
        // The dialog is cancelable, so cancelling it leaves the screen through cancel instead of
        // waiting for the fetch.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true,
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });

        base = findViewById(R.id.base);
        base.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared list directly because showAllData sizes the
                // adapter to that list, so rows and items share indexes.
                NewsItem item = share.getNewsList.getNewsList().get(position);
                // Flagged as in-app navigation first so this screen's onPause keeps the shared
                // state open while HealthDetail is shown.
                share.setGotoNextPage(true);
                Intent intent = new Intent();
                intent.setClass(NewsList.this, HealthDetail.class);

                intent.putExtra("Target News String", item.getMessage());
                intent.putExtra("Target Url String", item.getUrlString());
                startActivityForResult(intent, 0);
            }
        });
        // The fetcher lives on the shared application object, so it is built once and reused by
        // later visits to this screen.
        if (share.getNewsList ==null)
        {
            share.getNewsList =new GetNewsList(NewsList.this);
        }

        share.getNewsList.startGetNewsList(NewsList.this);

    }

    /**
     * The argument is ignored; cancelling always dismisses the dialog and returns to the select
     * page with result 1003.
     */
    protected void cancel(boolean b) {
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        if(!share.isContinue())
        {
            share.restart();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // A pause that no in-app navigation preceded closes the shared state.
        if(!share.isGotoNextPage())
        {
            share.close();
        }
    }
    public void returnToMenu(View view)
    {
        backToMenu();
    }

    private void backToMenu(){
        share.setGotoNextPage(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME )
        {
            share.setGotoNextPage(true);
            backToMenu();
            // Replacing the code makes the superclass handle the press as an ordinary key rather
            // than as back or home, since backToMenu has already finished the screen.
            keyCode= KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Reached when the user leaves for another app: the continue flag is cleared so a later
        // onResume restarts the shared state, and closeAndReset tells the calling screen to finish
        // as well.
        if(!share.isGotoNextPage())
        {
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    // override the second level activity back to right user mode activity;
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A closeAndReset from HealthDetail is passed on to this screen's own caller so the whole
        // stack of screens unwinds.
        if (resultCode == CommandPool.closeAndReset) {
            share.setGotoNextPage(true);
            setResult(CommandPool.closeAndReset);
            finish();
        }
        // Both checks run independently; on RESULT_OK the fetcher's callback target is pointed
        // back at this activity so later results reach it.
        if(resultCode== Activity.RESULT_OK){
            //Update Activity;
            share.getNewsList.setParentFunction(NewsList.this);
        }

    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        share.setGotoNextPage(true);
        backToMenu();
    }

    public void returnSelectPage()
    {
        share.setGotoNextPage(true);
        setResult(1003);
        finish();
    }
    @Override
    public void callBackFunction(int code) {
        super.callBackFunction(code);
        // Dismissed for every code before the branch so that no outcome leaves the spinner
        // visible.
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        switch (code) {
            case CommandPool.isGetNewsList_Fail_NetworkError:
                share.cf.showAlertDialog(context, "網路問題",
                        "請檢查網路連線是否可以使用並離開程式重新再試!!", 999);
                break;
            case CommandPool.GetNewsNextPage_NoNewPage:
                isHaveNextPage=false;
                share.cf.showAlertDialog(context, "讀取完成",
                        "沒有下一頁了!!", 0);
                break;
            case CommandPool.isGetNewsList_Finish:
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // The list is rebuilt on the UI thread because the adapter and ListView may only
                // be touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAllData();
                    }
                });
                break;
            default:
                share.cf.showAlertDialog(context, "錯誤",
                        "發生異常，請稍候再試!!", 999);
                break;
        }
    }

    public void showAllData(){
        // The array holds only nulls; it gives the adapter a row count equal to the shared list's
        // size, while getView reads the real items by position.
        String[] array = new String[share.getNewsList.getNewsList().size()];
        base.setAdapter(new MyCustomAdapter(this, R.layout.newsitem,
                array));
        scrollMyListViewToBottom();
    }

    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the ListView has taken the new adapter.
        base.post(new Runnable() {
            @Override
            public void run() {
                // The selection uses the index saved by the previous refresh before storing the
                // new last index: with 10 items the first call selects 0 and saves 9, and a later
                // call with 20 items selects 9 and saves 19; an empty list saves 0 instead of -1.
                base.setSelection(nowShowNewsIndex);
                nowShowNewsIndex=share.getNewsList.getNewsList().size() - 1;
                if (nowShowNewsIndex<0)
                    nowShowNewsIndex=0;
            }
        });
    }

    private void showDetail(String title, String msg) {
        LayoutInflater li = LayoutInflater.from(context);
        // The message layout is inflated without a parent because the dialog supplies its own
        // container.
        View promptsView = li.inflate(R.layout.show_message_dialog, null);
        // set title
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(promptsView)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog dialog = alertDialogBuilder.show();
        // set dialog message
        TextView messageView = dialog.findViewById(R.id.message);
        messageView.setText(msg);

    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // After inflating the custom layout, we find its two TextViews
            // by ID and update their text.
            View row = getLayoutInflater().inflate(R.layout.newsitem, parent,
                    false);
            // Each row is read from the shared list by position, not from the adapter's own array.
            NewsItem item=share.getNewsList.getNewsList().get(position);
            // update title textview
            TextView titleString = row.findViewById(R.id.newString);
            titleString.setText(item.getTitle());
            // update date textview
            TextView dateSTring = row.findViewById(R.id.dateSTring);
            dateSTring.setText(item.getDateString());

            // The row keeps the item's message as its tag.
            row.setTag(item.getMessage());
            return row;
        }

    }

}
