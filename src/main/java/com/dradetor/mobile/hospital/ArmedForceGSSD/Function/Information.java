/*
 * Shows a fixed service web page in a WebView, with a progress dialog until the first page
 * finishes. MyWebViewClient keeps every link inside the view. The on-screen return button walks
 * back through the WebView history before leaving, while the back key leaves at once. Before any
 * exit this screen starts itself, it sets gotoNextPage so onPause skips share.close(). A departure
 * by the user clears the continue flag and returns closeAndReset, and cancelling the dialog
 * returns 1003.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;

public class Information extends CommonFunctionCallBackActivity {
    final Context context=this;
    private ApplicationShare share;
    /**
     * Kept as a field so returnToMenu can check and step back through its history.
     */
    private WebView webBase;
    private ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        share=(ApplicationShare) this.getApplication();
        share.setGotoNextPage(false);
        // Cancelling, for example with the back key while the dialog shows, leaves with result
        // 1003 through cancel().
        progressDialog = ProgressDialog.show(context, "" , "載入中..." , true, true, new OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
                cancel(true);
                }
        });
        webBase=findViewById(R.id.webView);
        WebSettings webSettings = webBase.getSettings();
        webBase.setBackgroundColor(Color.TRANSPARENT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Zoom controls are on and the normal cache is used, unlike HealthDetail's first load.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webBase.setVisibility(View.VISIBLE);
        webBase.setWebViewClient(new MyWebViewClient());
        webBase.loadUrl("https://hospital.example/service/");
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
    
    
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each clicked link loads in this same view, and returning true keeps other apps from
            // handling it; these pages then add to the history that returnToMenu walks.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pages reached by links also finish here; the isShowing check makes those repeat
            // calls do nothing.
            if(progressDialog.isShowing())progressDialog.dismiss();
        }
    }
    
    public void returnToMenu(View v){
        // Example: after following two links, two presses step back to the start page and a third
        // finishes the screen.
        if(webBase.canGoBack()){
            webBase.goBack();
        }
        else
            backToMenu();
    }
    
    private void backToMenu() {
        share.setGotoNextPage(true);
        finish();
    }

    
    /**
     * 復寫返回鈕功能
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike returnToMenu, the back key does not walk the WebView history; it finishes at
        // once, and KEYCODE_0 keeps the superclass from also acting on the press.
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
        // Only a departure this screen did not start clears the continue flag and returns
        // closeAndReset.
        if(!share.isGotoNextPage()){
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
        // A child's RESULT_OK or closeAndReset is passed up as closeAndReset.
        if(resultCode==Activity.RESULT_OK || resultCode==CommandPool.closeAndReset){
            share.setGotoNextPage(true);
            setResult(CommandPool.closeAndReset);
            finish();
        }
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        share.setGotoNextPage(true);
        backToMenu();
        
    }

    public void returnSelectPage(){
        // Reached from the dialog's cancel path, and hands 1003 to the caller.
        share.setGotoNextPage(true);
        setResult(1003);
        finish();
    }
}
