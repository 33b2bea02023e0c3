/*
 * Read-only holder of six string values read through getters; nothing in this class assigns them,
 * so each stays null until code outside it sets the fields.
 */
package com.dradetor.mobile.library.his.data;

public class AuthPatientItem {
    private String dHcode;
    private String PtId;
    private String PtName;
    private String MsgId;
    private String Cmsg;
    private String Emsg;

    public String getdHcode() {
        return dHcode;
    }

    public String getPtId() {
        return PtId;
    }

    public String getPtName() {
        return PtName;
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
