/*
 * Declares the callbacks through which dialogs and helpers report back to an activity.
 */
package com.dradetor.mobile.library.common;

public interface CommonFunctionCallBack {
    void callBackFunctionReturn();
    void callBackFunction(int functionID);
    void callBackFunction(int functionID, String msg);
}
