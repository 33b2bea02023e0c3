/*
 * Shows one health article in a WebView, loading the URL passed in the launching intent, which
 * HealthList fills from the tapped item. A cancelable progress dialog covers the load until
 * MyWebViewClient sees a page finish, or until the user cancels it, which returns result 1003.
 * Before any exit this screen starts itself, it sets the shared gotoNextPage flag so onPause skips
 * share.close(). When the user leaves the app, onUserLeaveHint clears the continue flag and
 * finishes with closeAndReset. callBackFunction handles status codes from the shared loader, and
 * its GetHealthDetailBack case reloads the view from share.getHealthList.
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.NewsDetailItem;

public class HealthDetail extends CommonFunctionCallBackActivity {

    final Context context=this;
    private ApplicationShare share;
    private NewsDetailItem detailItem;
    private ProgressDialog progressDialog;
    private int screenWidth;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        share=(ApplicationShare) this.getApplication();
        share.setGotoNextPage(false);
        
        Intent intent = this.getIntent();
        // The last two arguments make the dialog indeterminate and cancelable, and cancelling it
        // abandons the page through cancel().
        progressDialog = ProgressDialog.show(context, "" , "載入中..." , true, true, new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel(true);
                }
        });
        // The back key can still cancel the dialog, but a touch outside cannot, so otherwise it
        // stays until onPageFinished or callBackFunction dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        WebView webView=findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webView.setBackgroundColor(Color.TRANSPARENT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDefaultTextEncodingName("utf-8");
        // No cache on this first load, so each opened article is fetched fresh; the
        // GetHealthDetailBack path below switches to LOAD_DEFAULT.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVisibility(View.VISIBLE);
        
        webView.setWebViewClient(new MyWebViewClient());
        // The extra key must match the one HealthList puts in the intent.
        webView.loadUrl(intent.getExtras().getString("Target Url String"));
    }
    
    
    /**
     * Runs when the progress dialog is cancelled. Result 1003 goes back through returnSelectPage,
     * and HealthList's onActivityResult matches neither of its codes for it, so the list simply
     * shows again.
     */
    protected void cancel(boolean b) {
        progressDialog.dismiss();
        returnSelectPage();
    }


    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // When the shared continue flag is false (onUserLeaveHint in these screens sets it so),
        // share.restart() runs on return.
        if(!share.isContinue())
            share.restart();
    }


    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // gotoNextPage is true when this screen itself is moving on, through back, cancel or a
        // result; only a pause without it calls share.close().
        if(!share.isGotoNextPage())
            share.close();
    }
    
    
    /**
     * Ends the loading dialog when a page finishes, and logs page starts, redirects and errors
     * through share.cf.nslog.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same view, and returning true tells the WebView the URL
            // was handled, so no other app opens it.
            view.loadUrl(url);
            share.cf.nslog(String.valueOf(view.getSettings().getTextZoom()));
            share.cf.nslog("shouldOverrideUrlLoading");
            return true;
        }
        

        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            share.cf.nslog("page Start");
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This also fires for pages reached by links; the isShowing check makes those later
            // calls do nothing.
            if(progressDialog.isShowing())progressDialog.dismiss();
        }
        
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            share.cf.nslog(error.toString());
        }
    }
    
    public void returnToMenu(View v){
        backToMenu();
    }
    
    /**
     * RESULT_OK makes HealthList point the loader's callback back at itself, as its
     * onActivityResult shows.
     */
    private void backToMenu() {
        share.setGotoNextPage(true);
        setResult(RESULT_OK);
        finish();
    }

    
    /**
     * 復寫返回鈕功能
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or home leaves through backToMenu. Swapping the code for KEYCODE_0 makes the
        // superclass see an ordinary key, so its own back handling does not run as well.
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
        // Skipped when this screen started the move itself. Otherwise the continue flag is cleared
        // so onResume restarts, share.removeHandle() runs, and closeAndReset is returned so
        // HealthList finishes too.
        if(!share.isGotoNextPage()){
            share.setContinue(false);
            share.removeHandle();
            if(progressDialog.isShowing()) progressDialog.dismiss();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either result closes this screen and passes closeAndReset up, so a reset started deeper
        // unwinds every screen above it.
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
        share.setGotoNextPage(true);
        setResult(1003);
        finish();
    }

    @Override
    public void callBackFunction(int errorCode){
        super.callBackFunction(errorCode);
        // Dismissed before the switch, so the dialog never stays over the alerts below.
        if(progressDialog.isShowing()) progressDialog.dismiss();
        switch (errorCode) {
        case CommandPool.isGetHealthList_Fail_NetworkError:
            share.cf.showAlertDialog(context, "網路問題", "請檢查網路連線是否可以使用並離開程式重新再試!!"
                    ,999);
            break;
        case CommandPool.GetHealthDetailBack:
            // The WebView is touched only inside runOnUiThread, so these calls happen on the main
            // thread whatever thread delivered the code.
            runOnUiThread(new Runnable() {
                public void run() {
                    WebView webView=findViewById(R.id.webView);
                    WebSettings webSettings = webView.getSettings();
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                    // Unlike onCreate, zoom controls are on and the cache is used, and the URL
                    // comes from the shared loader instead of the intent.
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
                    webSettings.setDefaultTextEncodingName("utf-8");
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    webView.setVisibility(View.VISIBLE);
                    
                    webView.setWebViewClient(new MyWebViewClient());
                    
                    webView.loadUrl(share.getHealthList.getDetailItemUrlString());
                    
                }
            });
            break;
        default:
            share.cf.showAlertDialog(context, "錯誤", "發生異常，請稍候再試!!"
                    ,999);
        }
    }
}
