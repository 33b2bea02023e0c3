/*
 * Shows an about screen with the app's version name, read from the package manager, and a button
 * that opens a fixed external page in another app through ACTION_VIEW. Before any exit this screen
 * starts itself, it sets gotoNextPage so onPause skips share.close(). When the user leaves the
 * app, the continue flag is cleared and the screen finishes with closeAndReset.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;

public class Info extends CommonFunctionCallBackActivity {

    private ApplicationShare share;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set; here the request comes even
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setContentView(R.layout.info);
        share=(ApplicationShare) this.getApplication();
        share.setGotoNextPage(false);
        
        try {
            // versionName comes from the installed package; if the lookup fails, the text view
            // keeps its layout text and only a stack trace is printed.
            String localAppVersion = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
            TextView versionText=findViewById(R.id.verText);
            versionText.setText("Ver:"+localAppVersion);
        }catch (PackageManager.NameNotFoundException nameNotFoundEx) {
            nameNotFoundEx.printStackTrace();
        }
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
            // Back or home finishes through backToMenu, and KEYCODE_0 keeps the superclass from
            // acting on the same press.
            backToMenu();
            keyCode=KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Only a departure this screen did not start resets the shared state.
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
        // A RESULT_OK or closeAndReset from a child screen is passed upward as closeAndReset, so
        // the chain of screens unwinds.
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
        // Hands 1003 to the caller before finishing.
        setResult(1003);
        finish();
    }
    
    public void gototFacebook(View v){
        // gotoNextPage is left as it is, so the pause that follows runs onPause's share.close()
        // check as usual.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage")));
    }
}
