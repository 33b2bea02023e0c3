/*
 * Read-only record of eight hospital string values with no setters; each stays null until assigned
 * from outside. The three hsvrTime values are separate numbered fields, and their getters use a
 * capital H where the others keep the lowercase h.
 */
package com.dradetor.mobile.library.his.data;

public class HospitalInfoItem {
    private String hCode;
    private String hCname;
    private String hEname;
    private String hUpper;
    /**
     * The three time strings are stored as text; nothing here checks their format or order.
     */
    private String hsvrTime1;
    private String hsvrTime2;
    private String hsvrTime3;
    private String hStatus;

    public String gethCode() {
        return hCode;
    }

    public String gethCname() {
        return hCname;
    }

    public String gethEname() {
        return hEname;
    }

    public String gethUpper() {
        return hUpper;
    }

    public String getHsvrTime1() {
        return hsvrTime1;
    }

    public String getHsvrTime2() {
        return hsvrTime2;
    }

    public String getHsvrTime3() {
        return hsvrTime3;
    }

    public String gethStatus() {
        return hStatus;
    }

}
