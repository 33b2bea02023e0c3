/*
 * Read-only result holding an int number that defaults to 0, plus a message id and two message
 * texts.
 */
package com.dradetor.mobile.library.his.data;

public class RegNoItem {
    private int dNo;
    private String MsgId;
    private String Cmsg;
    private String Emsg;

    public int getdNo() {
        return dNo;
    }

    public String getMsgId() {
        return MsgId;
    }

    public String getCmsg() {
        return Cmsg;
    }

    public String getEmsg() {
        return Emsg;
    }
}
