/*
 * Base activity that implements every callback as a no-op for subclasses to override. It caches
 * the application object in onCreate and manages at most one tracked progress dialog, used as a
 * blocking cover.
 */
package com.dradetor.mobile.library.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CommonFunctionCallBackActivity extends AppCompatActivity implements CommonFunctionCallBack {
    protected final Context context = this;
    protected ApplicationShare share;
    private ProgressDialog parentProgressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the app's Application class to be ApplicationShare; otherwise onCreate
        // throws ClassCastException.
        share =(ApplicationShare)getApplication();
    }

    /**
     * Any previous cover is dismissed first so that only one is tracked. The new cover is
     * indeterminate and can be cancelled with Back, while taps outside it do nothing.
     */
    protected void showCover(String title, String message) {
        hideCover();
        this.parentProgressDialog = ProgressDialog.show(context, title, message, true, true);
        this.parentProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The reference is cleared only when the dialog was still showing.
     */
    protected void hideCover() {
        if (this.parentProgressDialog != null && this.parentProgressDialog.isShowing()) {
            this.parentProgressDialog.dismiss();
            this.parentProgressDialog = null;
        }
    }

    @Override
    public void callBackFunctionReturn() {

    }

    @Override
    public void callBackFunction(int functionID){

    }

    @Override
    public void callBackFunction(int functionID, String msg){

    }


}
