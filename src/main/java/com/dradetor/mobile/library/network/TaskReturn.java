/*
 * Mutable result of one request: the tag, the HTTP response code and message, and the cookies,
 * both as a raw string and as a name-to-value map.
 */
package com.dradetor.mobile.library.network;

import java.util.HashMap;

/**
 * What NetworkHelper got back. ResponseCode stays -1 until a server answers.
 */
public class TaskReturn {
    private int Tag;
    private int ResponseCode;
    private String ResponseMessage;
    private String CookieString;
    private HashMap<String, String> CookieMap;

    public TaskReturn() {
        // -1 records that no response code was set, which keeps it apart from any real HTTP
        // status, since all of those are positive.
        ResponseCode = -1;
        // Empty rather than null, so callers can read the message without a null check.
        ResponseMessage = "";
    }

    public void setTag(int tag) {
        Tag = tag;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int responseCode) {
        ResponseCode = responseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        ResponseMessage = responseMessage;
    }

    public void setCookieString(String cookieString) {
        CookieString = cookieString;
    }

    public void setCookieMap(HashMap<String, String> cookieMap) {
        CookieMap = cookieMap;
    }
}
