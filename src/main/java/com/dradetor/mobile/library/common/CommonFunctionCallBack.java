package com.dradetor.mobile.library.common;

public interface CommonFunctionCallBack {
    void callBackFunctionReturn();
    void callBackFunction(int time);
    void callBackFunction(int time, String msg);
}
