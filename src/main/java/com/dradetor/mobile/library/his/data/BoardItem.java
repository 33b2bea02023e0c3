/*
 * Read-only record of twenty-three string values, each read through a matching getter, with no
 * constructor or setters, so every value stays null until assigned from outside. After the shared
 * bHcode, bDate, bShift and bType values, the fields form two parallel groups, O and R. Each group
 * gives d, room and doc entries, and each entry is a Code, Cname and Ename triple. bStatus closes
 * the record.
 */
package com.dradetor.mobile.library.his.data;

public class BoardItem {
    private String bHcode;
    private String bDate;
    private String bShift;
    private String bType;
    private String bOdCode;
    private String bOdCname;
    private String bOdEname;
    private String bOroomCode;
    private String bOroomCname;
    private String bOroomEname;
    /**
     * The O group ends with its doc triple; the R group below repeats the same d, room, doc order,
     * so the two groups' getters line up one to one.
     */
    private String bOdocCode;
    private String bOdocCname;
    private String bOdocEname;
    private String bRdCode;
    private String bRdCname;
    private String bRdEname;
    private String bRroomCode;
    private String bRroomCname;
    private String bRroomEname;
    private String bRdocCode;
    private String bRdocCname;
    private String bRdocEname;
    private String bStatus;

    public String getbHcode() {
        return bHcode;
    }

    public String getbDate() {
        return bDate;
    }

    public String getbShift() {
        return bShift;
    }

    public String getbType() {
        return bType;
    }

    public String getbOdCode() {
        return bOdCode;
    }

    public String getbOdCname() {
        return bOdCname;
    }

    public String getbOdEname() {
        return bOdEname;
    }

    public String getbOroomCode() {
        return bOroomCode;
    }

    public String getbOroomCname() {
        return bOroomCname;
    }

    public String getbOroomEname() {
        return bOroomEname;
    }

    public String getbOdocCode() {
        return bOdocCode;
    }

    public String getbOdocCname() {
        return bOdocCname;
    }

    public String getbOdocEname() {
        return bOdocEname;
    }

    public String getbRdCode() {
        return bRdCode;
    }

    public String getbRdCname() {
        return bRdCname;
    }

    public String getbRdEname() {
        return bRdEname;
    }

    public String getbRroomCode() {
        return bRroomCode;
    }

    public String getbRroomCname() {
        return bRroomCname;
    }

    public String getbRroomEname() {
        return bRroomEname;
    }

    public String getbRdocCode() {
        return bRdocCode;
    }

    public String getbRdocCname() {
        return bRdocCname;
    }

    public String getbRdocEname() {
        return bRdocEname;
    }

    public String getbStatus() {
        return bStatus;
    }
}
