/*
 * Read-only cancellation result holding a hospital code, patient id, date, an int sequence number
 * defaulting to 0, and a message id with two texts; all values are assigned from outside.
 */
package com.dradetor.mobile.library.his.data;

public class RegCancelBookingItem {
    private String dHcode;
    private String PtId;
    private String dDate;
    private int dSeq;
    private String MsgId;
    private String Cmsg;
    private String Emsg;

    public String getdHcode() {
        return dHcode;
    }

    public String getPtId() {
        return PtId;
    }

    public String getdDate() {
        return dDate;
    }

    public int getdSeq() {
        return dSeq;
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
