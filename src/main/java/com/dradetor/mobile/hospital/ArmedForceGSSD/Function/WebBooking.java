/*
 * Shows a web page inside the app: the address comes from the intent extra "Target Url String",
 * and a cancelable progress dialog stays up until the first page load finishes. Leaving the page
 * is steered by the shared gotoNextPage flag in ApplicationShare. Each deliberate exit sets that
 * flag first, so onPause only closes the shared session when the user has really left. Cancelling
 * the dialog returns result 1003, leaving the app returns closeAndReset, and a child's OK or
 * closeAndReset result is passed on upward as closeAndReset.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;

public class WebBooking extends CommonFunctionCallBackActivity {
	
	/**
	 * Holds the activity itself, so the anonymous cancel listener and the dialog can be given a
	 * Context.
	 */
	final Context context=this;
	private ApplicationShare share;
	private ProgressDialog progressDialog;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
	    share=(ApplicationShare) getApplication();
	    // Cleared on entry, so a pause that no exit method has marked is treated as leaving the
	    // app.
	    share.setGotoNextPage(false);
	    
	    
		// Indeterminate and cancelable; cancelling it, for example by pressing Back while loading,
		// ends the page through returnSelectPage with result 1003.
		progressDialog=ProgressDialog.show(context, "", "載入中...", true,true,new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	cancel(true);
            }
        });
		
	    String targetUrl=getIntent().getStringExtra("Target Url String");
	    WebView webView = findViewById(R.id.webView);
	    webView.setVisibility(View.VISIBLE);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.setWebViewClient(new MyWebViewClient());  
	    webView.loadUrl(targetUrl);
	}
	
	protected void cancel(boolean b) {
		progressDialog.dismiss();
		returnSelectPage();
	}


	@Override
	protected void onResume() {		
		share.cf.nslog("on resume");
		super.onResume();
		// A continue flag cleared elsewhere, as onUserLeaveHint does, makes the shared state
		// restart when this page returns.
		if (!share.isContinue())
        {
            share.restart(); 
        }
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Only a pause not preceded by a deliberate exit closes the shared session.
        if (!share.isGotoNextPage())
    	{
    		share.close();
    		
    	}
    }

	public void returnToMenu(View v) {
		backToMenu();
	}
	
	private void backToMenu() {
    	share.setGotoNextPage(true);
		if(progressDialog.isShowing()) progressDialog.dismiss();
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME)
		{
			share.setGotoNextPage(true);
			backToMenu();
			// The key is swapped for KEYCODE_0, so the superclass does not also apply its own Back
			// handling after backToMenu has already finished the page.
			keyCode=KeyEvent.KEYCODE_0;
		}
		
		return super.onKeyDown(keyCode, event);
		
	}
	
	@Override
    protected void onUserLeaveHint ()
    {
         super.onUserLeaveHint();
         // Runs when the user leaves with Home or by switching apps; a deliberate exit has already
         // set gotoNextPage and skips the reset.
         if (!share.isGotoNextPage())
     	{
        	 share.setContinue(false);
    		 share.removeHandle();    		  
    		 if(progressDialog.isShowing()) progressDialog.dismiss();
    		 setResult(CommandPool.closeAndReset);
     		 finish();
     		share.cf.nslog("onUserLeaveHint");
     	}
    }
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK or 1002 closes this page and passes 1002 on up the chain.
		if (resultCode==RESULT_OK||resultCode==CommandPool.closeAndReset)
		{
			share.setGotoNextPage(true);
			setResult(CommandPool.closeAndReset);
			finish();
		}
	}
	
	@Override
	public void callBackFunctionReturn()
	{
		super.callBackFunctionReturn();
		share.setGotoNextPage(true);
		backToMenu();
	}
	
	private class MyWebViewClient extends WebViewClient
	    {  
	        @Override  
	        public void onPageStarted(WebView view, String url, Bitmap favicon)
	        {  
	            //按綱頁開始加載時調用  
	            super.onPageStarted(view, url, favicon);  	              
	        }  

	        @Override  
	        public void onPageFinished(WebView view, String url)
	        {  
	            //按綱頁加載完成時調用  
	                super.onPageFinished(view, url); 	                
	        	    // The check avoids dismissing twice, since this runs for every load that
	        	    // finishes, not just the first.
	        	    if(progressDialog.isShowing())   		        	     	   
	        	        progressDialog.dismiss();	

		                
	        } 
	        @Override  
            public boolean shouldOverrideUrlLoading(WebView view,  String url)
	            {//交由 WebView 自行載入網頁  
	                // Returning false keeps every followed link inside this WebView.
	                return false;  
	            }
	    } 
	
	public void returnSelectPage()
	{
		share.setGotoNextPage(true);
		// 1003 tells the caller that loading was cancelled from the progress dialog.
		setResult(1003);
		finish();
		
	}
}
