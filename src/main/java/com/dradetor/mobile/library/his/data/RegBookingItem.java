/*
 * Read-only booking result: a sequence number and queue number held as ints that default to 0,
 * date and shift, hospital, two div and two sub values, doctor names, and a message id with two
 * message texts. There are no setters, so every String field stays null until assigned from
 * outside this class.
 */
package com.dradetor.mobile.library.his.data;

public class RegBookingItem {
    private int dSeq;
    private String dDate;
    private String dShift;
    private int dNo;
    private String dHcode;
    private String dHCname;
    private String dHEname;
    private String dCdiv;
    private String dEdiv;
    private String dCsub;
    private String dEsub;
    private String dDocCname;
    private String dDocEname;
    /**
     * The trailing MsgId, Cmsg and Emsg fields appear in the same form in the other result holders
     * in this package.
     */
    private String MsgId;
    private String Cmsg;
    private String Emsg;

    public int getdSeq() {
        return dSeq;
    }

    public String getdDate() {
        return dDate;
    }

    public String getdShift() {
        return dShift;
    }

    public int getdNo() {
        return dNo;
    }

    public String getdHcode() {
        return dHcode;
    }

    public String getdHCname() {
        return dHCname;
    }

    public String getdHEname() {
        return dHEname;
    }

    public String getdCdiv() {
        return dCdiv;
    }

    public String getdEdiv() {
        return dEdiv;
    }

    public String getdCsub() {
        return dCsub;
    }

    public String getdEsub() {
        return dEsub;
    }

    public String getdDocCname() {
        return dDocCname;
    }

    public String getdDocEname() {
        return dDocEname;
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
