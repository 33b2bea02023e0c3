package com.dradetor.mobile.library.common;

import androidx.fragment.app.FragmentActivity;

public class CommonFunctionCallBackMapActivity extends FragmentActivity implements  CommonFunctionCallBack {

    @Override
    public void callBackFunctionReturn() {

    }

    @Override
    public void callBackFunction(int time){

    }

    @Override
    public void callBackFunction(int time, String msg){

    }

    protected boolean isRouteDisplayed() {
        return false;
    }
}
