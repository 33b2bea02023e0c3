/*
 * FragmentActivity counterpart of CommonFunctionCallBackActivity: every callback is a no-op and
 * isRouteDisplayed returns false, all for subclasses to override.
 */
package com.dradetor.mobile.library.common;

import androidx.fragment.app.FragmentActivity;

public class CommonFunctionCallBackMapActivity extends FragmentActivity implements  CommonFunctionCallBack {

    @Override
    public void callBackFunctionReturn() {

    }

    @Override
    public void callBackFunction(int functionID){

    }

    @Override
    public void callBackFunction(int functionID, String msg){

    }

    protected boolean isRouteDisplayed() {
        return false;
    }
}
