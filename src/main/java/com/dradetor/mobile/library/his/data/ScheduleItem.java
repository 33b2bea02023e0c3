/*
 * Read-only schedule entry whose fields are assigned from outside. Besides plain getters, it
 * formats a Traditional Chinese booking-confirmation message. getBookingMsg reads the date through
 * getsDate, so sDate must be set before either is called, or a NullPointerException follows.
 */
package com.dradetor.mobile.library.his.data;

import java.util.Locale;

public class ScheduleItem {
    private String sHcode;
    private String sDate;
    private String sShift;
    private String sDcode;
    private String sDCname;
    private String sDEname;
    private String sRoomCode;
    private String sRoomCname;
    private String sRoomEname;
    private String sDocCode;
    private String sDocCname;
    private String sDocEname;
    private String sDC;
    private int sQuota;

    /**
     * Joins the caller's dHCName with this item's sDCname, the date split into year, month and day
     * with 1911 subtracted from the year, sRoomCode and sDCname on the room line, sDocCname, and
     * queueNo as the latest number. The text ends by asking the user to check the details before
     * confirming.
     */
    public String getBookingMsg(String dHCName, int queueNo) {
        String clinic = String.format(Locale.TAIWAN, "\n\t院區科別：%s %s", dHCName, this.sDCname);
        String[] dateItem = getsDate().split("-");
        // Expects getsDate() to return three dash-separated numbers; fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        int dYear = Integer.parseInt(dateItem[0])-1911;
        int dMonth = Integer.parseInt(dateItem[1]);
        int dDay = Integer.parseInt(dateItem[2]);
        return "\n您好：\n請確認以下的掛號資訊：\n" +
                "您選擇的掛號是" +
                clinic +
                String.format(Locale.TAIWAN, "\n\t看診日期：%d年%d月%d日", dYear, dMonth, dDay) +
                String.format(Locale.TAIWAN, "\n\t診　　間：%s %s 診間", this.sRoomCode, this.sDCname) +
                String.format(Locale.TAIWAN, "\n\t看診醫師：%s", this.sDocCname) +
                String.format(Locale.TAIWAN, "\n的診療嗎？\n目前最新預約診號為 %d 號。", queueNo)+
                "\n(最新預約診號僅供參考)\n\n＊這個視窗確認後，即進行預約掛號＊\n\t＊請確實核對你選擇的資料";
    }

    /**
     * Returns the part before the first 'T', so a value shaped yyyy-MM-ddTHH:mm:ss yields
     * yyyy-MM-dd, and a value with no 'T' comes back whole.
     */
    public String getsDate() {
        String[] str = sDate.split("T");
        return str[0];
    }

    public String getsHcode() {
        return sHcode;
    }

    public String getsShift() {
        return sShift;
    }

    public String getsDcode() {
        return sDcode;
    }

    public String getsDCname() {
        return sDCname;
    }

    public String getsDEname() {
        return sDEname;
    }

    public String getsRoomCode() {
        return sRoomCode;
    }

    public String getsRoomCname() {
        return sRoomCname;
    }

    public String getsRoomEname() {
        return sRoomEname;
    }

    public String getsDocCode() {
        return sDocCode;
    }

    public String getsDocCname() {
        return sDocCname;
    }

    public String getsDocEname() {
        return sDocEname;
    }

    public String getsDC() {
        return sDC;
    }

    public int getsQuota() {
        return sQuota;
    }
}
