/*
 * Shows one fixed web page full screen in a WebView, with a loading dialog that closes when a page
 * finishes loading. If the user cancels the dialog, the screen ends with result 1003. Every exit
 * path first sets the shared gotoNextPage flag to true, because onPause and onUserLeaveHint act
 * only while that flag is false. Leaving the app any other way closes or resets the shared
 * application object.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.app.Activity;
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

public class FansClub extends CommonFunctionCallBackActivity {


	private ApplicationShare share;
	private ProgressDialog progressDialog;
	final Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); setContentView(R.layout.webview);
		
		share=(ApplicationShare)getApplication();
		share.setGotoNextPage(false);
		
		// The dialog is cancelable, so pressing back while it shows runs cancel, which leaves this
		// screen instead of only hiding the dialog.
		progressDialog = ProgressDialog.show(context, "", "載入中...", true, true,  new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
			
			
		});
		
		WebView webView = findViewById(R.id.webView);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl("https://www.facebook.com/example.hospital.page/");
	}
	protected void cancel(boolean paramBoolean)
	{
		progressDialog.dismiss();
		returnSelectPage();
	}
	
	@Override
	protected void onResume() {

		share.cf.nslog("on resume");

		super.onResume();

		// Rebuilds the shared state when an earlier leave hint cleared its continue flag.
		if(!share.isContinue()) share.restart();
		

	} 

	

	@Override

	protected void onPause() {

		super.onPause();

		share.cf.nslog("pause");

		if(!share.isGotoNextPage()) 

		{

			share.close();

		}

	}
	
	public void returnToMenu(View v)
	{
		backToMenu();
	}
	
	private void backToMenu()
	{
		share.setGotoNextPage(true);
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
		
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			share.setGotoNextPage(true);
			backToMenu();
			// hand a neutral key code on to the default handler
			keyCode=KeyEvent.KEYCODE_0;
			break;
		}
		
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Android calls this before onPause when the user leaves, for example with the home key.
		// The flag is still false then, so onPause also closes the shared object.
		if(!share.isGotoNextPage()) 

		{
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
		
		// When a child screen returns RESULT_OK or closeAndReset, this screen finishes too and
		// passes closeAndReset to whatever started it.
		switch(resultCode)
		{
		case Activity.RESULT_OK:
		case CommandPool.closeAndReset:
			share.setGotoNextPage(true);
			setResult(CommandPool.closeAndReset);
			finish();
			break;
		}
	}
	
	public void callBackFunctionReturn()
	{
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
	
	private class MyWebViewClient extends WebViewClient 
	{
		  @Override
		  public void onPageStarted(WebView view, String url, Bitmap favicon) {
			  	super.onPageStarted(view, url, favicon);
		  }

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// Checks isShowing because later page loads, such as followed links, also arrive here
			// after the dialog is gone.
			if(progressDialog.isShowing()) progressDialog.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps link navigation inside this WebView.
			return false;
		}
		  
	}	
}
