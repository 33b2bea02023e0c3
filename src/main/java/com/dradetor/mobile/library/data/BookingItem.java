/*
 * Holds one clinic appointment slot, built from a schedule entry, from a registration query
 * result, or from a '#'-joined string. Both service constructors store the year as Gregorian minus
 * 1911 and turn the one-based shift into a zero-based time index. The slot is written out as a
 * reminder string that the string constructor reads back, and as a comma string whose token has
 * colons turned into '#'. It also yields a numeric reminder id, a match key and a booking
 * question. isFull reads the wrapped schedule entry, so it only works on items built from one.
 */
package com.dradetor.mobile.library.data;

import android.text.TextUtils;

import com.dradetor.mobile.library.his.data.RegQueryBookingItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BookingItem {
    private ScheduleItem scheduleItem;
    private String docName, urlString, tokenString, memo, deptName, roomID;

    private int year, month, day, weekday, time, remindNo, registerNo;
    private String weekDayName;
    private RegQueryBookingItem regQueryBookingItem;

    public BookingItem() {
    }

    /**
     * The date part is split on '-', so the year part 2023 becomes year 112. A date without three
     * numeric parts throws before any field besides scheduleItem is set.
     */
    public BookingItem(ScheduleItem scheduleItem) {
        this.scheduleItem = scheduleItem;
        String[] temp = scheduleItem.getsDate().split("-");
        this.year = Integer.parseInt(temp[0]) - 1911;
        this.month = Integer.parseInt(temp[1]);
        this.day = Integer.parseInt(temp[2]);

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

        DateFormat dateInWeekEng = new SimpleDateFormat("EEEE", Locale.TAIWAN);
        dateInWeekEng.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            Date date = formatter.parse(scheduleItem.getsDate());
            if (date != null) {
                Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
                calendar.setTime(date);
                calendar.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

                // MONDAY 1 ~ SUNDAY 7
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                // Example: Calendar's Sunday is 1, and 1 - 1 = 0 becomes 7; Wednesday is 4, giving
                // 3.
                this.weekday = dayOfWeek != 0 ? dayOfWeek : 7;
                // With the Taiwan locale, "EEEE" yields the full Chinese weekday name.
                this.weekDayName = dateInWeekEng.format(date);
            }

        } catch (ParseException e) {
            // A parse failure leaves weekday at 0 and weekDayName null, while year, month and day
            // are already set.
            e.printStackTrace();
        }

        this.deptName = scheduleItem.getsDCname();
        // Shift "1" becomes time 0, which indexes the morning entry in toAskBookingString. Shifts
        // outside 1 to 3 make that lookup throw.
        this.time = Integer.parseInt(scheduleItem.getsShift()) - 1;
        // The memo is the room name, plus the full marker when the remaining quota is zero or
        // below.
        this.memo = String.format(Locale.TAIWAN, "%s%s", scheduleItem.getsRoomCname(), scheduleItem.getsQuota() <= 0 ? "(額滿)" : "");
        // roomID receives the same value as deptName.
        this.roomID = scheduleItem.getsDCname();
        this.docName = scheduleItem.getsDocCname();
    }

    /**
     * This path sets no weekday, so it stays 0, and it sets no memo.
     */
    public BookingItem(RegQueryBookingItem regQueryBookingItem) {
        this.regQueryBookingItem = regQueryBookingItem;
        String[] temp = regQueryBookingItem.getdDate().split("-");
        this.year = Integer.parseInt(temp[0]) - 1911;
        this.month = Integer.parseInt(temp[1]);
        this.day = Integer.parseInt(temp[2]);

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

        DateFormat dateInWeekEng = new SimpleDateFormat("EEEE", Locale.TAIWAN);
        dateInWeekEng.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            Date date = formatter.parse(regQueryBookingItem.getdDate());
            if (date != null) {
                this.weekDayName = dateInWeekEng.format(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.time = Integer.parseInt(regQueryBookingItem.getdShift()) - 1;
        this.deptName = regQueryBookingItem.getdCsub();
        this.roomID = regQueryBookingItem.getdCsub();
        this.docName = regQueryBookingItem.getdDocCname();
        this.registerNo = regQueryBookingItem.getdNo();
        // The reminder number sits five places before the registration number, but never below 1:
        // number 12 gives 7, and 1 through 5 all give 1.
        if(registerNo<6)this.remindNo = 1;
        else this.remindNo = registerNo - 5;
    }

    /**
     * Reads the format written by toRemindString and needs at least 13 '#' fields. When the token
     * is empty, the trailing '#' produces no field after split, so the length is 13 and
     * tokenString becomes "". A '#' inside any field shifts every later field.
     */
    public BookingItem(String data, boolean forRemind) {
        String temp[] = data.split("#");
        // The year is kept as written, which is Gregorian for strings produced by toRemindString.
        year = Integer.parseInt(temp[0]);
        month = Integer.parseInt(temp[1]);
        day = Integer.parseInt(temp[2]);
        weekday = Integer.parseInt(temp[3]);
        weekDayName = temp[4];
        deptName = temp[5];
        this.time = Integer.parseInt(temp[6]);

        memo = temp[7];
        roomID = temp[8];
        docName = temp[9];
        urlString = temp[10];

        registerNo = Integer.parseInt(temp[11]);
        remindNo = Integer.parseInt(temp[12]);
        if (temp.length > 13) tokenString = temp[13];
        else tokenString = "";
    }

    public String toRemindString() {
        StringBuilder builder = new StringBuilder();
        // Years below 1000 are treated as ROC years and converted back, so 112 is written as 2023;
        // larger years are written unchanged.
        if (this.year < 1000) {
            builder.append(this.year + 1911).append("#");
        } else
            builder.append(this.year).append("#");
        builder.append(this.month).append("#")
                .append(this.day).append("#")
                .append(this.weekday).append("#")
                .append(this.weekDayName).append("#")
                .append(this.deptName).append("#")
                .append(this.time).append("#")
                .append(this.memo).append("#")
                .append(this.roomID).append("#")
                .append(this.docName).append("#")
                .append(this.urlString).append("#")
                .append(this.registerNo).append("#")
                .append(this.remindNo).append("#")
                .append(this.tokenString);

        return builder.toString();
    }

    /**
     * The first field is the constant "3". tokenString must be non-null, so items from the service
     * constructors need setTokenString first.
     */
    public String toRemoteString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("3").append(",")
                .append(tokenString.replaceAll(":", "#")).append(",")
                .append(deptName).append(",")
                .append(roomID).append(",")
                .append(docName).append(",")
                .append(registerNo).append(",")
                .append(remindNo);
        return stringBuilder.toString();
    }

    public int toLocalRemindID() {
        // Example: month 12, day 31, time 2 give 123102, and times 10000 gives 1231020000. A
        // numeric roomID is added to that; any other roomID adds 9999. The year is not included,
        // so the same slot in another year gets the same id.
        int localID = ((month*100 + day) * 100 + time);
        if(TextUtils.isDigitsOnly(roomID))
            return localID*10000 + Integer.parseInt(roomID);
        else
            return localID*10000 + 9999;
    }

    /**
     * Month 3, day 5, time 1 give "030501", followed by roomID and docName.
     */
    public String toCheckString() {
        return String.format(Locale.getDefault(), "%02d", month) +
                String.format(Locale.getDefault(), "%02d", day) +
                String.format(Locale.getDefault(), "%02d", time) +
                roomID + docName;
    }

    public String toAskBookingString() {
        final String[] timeList = {"上午", "下午", "晚上"};
        // time must be 0, 1 or 2 to index timeList.
        return String.format(Locale.TAIWAN, "請問是否要預約%d年%d月%d日%s%s醫師門診?", year, month, day, timeList[time], docName);
    }

    public int getDayIndex() {
        // An ROC date of year 112, month 3, day 5 gives 1120305, so values compare in date order
        // only when every item uses the same year base.
        return year * 10000 + month * 100 + day;
    }

    public boolean isFull(){
        // Built from a registration query or a string, scheduleItem is null and this throws.
        return scheduleItem.getsQuota() <= 0;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(int registerNo) {
        this.registerNo = registerNo;
    }

    public int getRemindNo() {
        return remindNo;
    }

    public void setRemindNo(int remindNo) {
        this.remindNo = remindNo;
    }

    public String getWeekDayName() {
        return weekDayName;
    }

    public void setWeekDayName(String weekDayName) {
        this.weekDayName = weekDayName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }

    public ScheduleItem getScheduleItem() {
        return scheduleItem;
    }

    public RegQueryBookingItem getRegQueryBookingItem() {
        return regQueryBookingItem;
    }
}
