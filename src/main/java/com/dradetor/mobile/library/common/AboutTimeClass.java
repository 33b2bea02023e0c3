/*
 * Static helpers that turn the current time or a date string into small integer codes:
 * Monday-first weekday numbers (1 to 7), YYYYMMDD-style day numbers, time-of-day periods, odd or
 * even week of month, and whether a date is today or open for booking. Date strings are split into
 * year, month and day and set on a Calendar. Calendar months are zero-based, which is why the code
 * applies -1 and +1 adjustments. Several methods shift the year by 1911 before comparing it with
 * the Calendar year.
 */
package com.dradetor.mobile.library.common;

import com.dradetor.mobile.library.data.CommandPool;

import java.util.Calendar;
import java.util.TimeZone;

public class AboutTimeClass {
    public static int getNowWeekDay(){
        Calendar rightNow = Calendar.getInstance();
        // Calendar numbers Sunday 1 through Saturday 7. Subtracting one makes Monday 1 and
        // Saturday 6, and Sunday's 0 is remapped to 7.
        int weekdayIndex = (rightNow.get(Calendar.DAY_OF_WEEK) - 1);
        if (weekdayIndex == 0){
            weekdayIndex = 7;
        }
        return weekdayIndex;
    }
    public static int getTodayDay(){
        Calendar rightNow = Calendar.getInstance();
        int weekday = rightNow.get(Calendar.DAY_OF_WEEK);
        // The +1 turns the zero-based month into 1 to 12. The result packs year*10000 + month*100
        // + day, so month index 0 and day 5 add 105 to the year part.
        return rightNow.get(Calendar.YEAR)*10000 +( rightNow.get(rightNow.MONTH)+1)*100+
                rightNow.get(rightNow.DATE);
    }
    public static int getMGTodayDay(){
        Calendar rightNow = Calendar.getInstance();
        int weekday = rightNow.get(Calendar.DAY_OF_WEEK);
        // Uses the same packing as getTodayDay, but 1911 is subtracted from the year first.
        return (rightNow.get(Calendar.YEAR)-1911)*10000 +( rightNow.get(rightNow.MONTH)+1)*100+
                rightNow.get(rightNow.DATE);

    }
    /**
     * Despite the parameter name, the string is split on commas, which is the form republicEraToDC
     * builds. Only year, month and day are set; the other Calendar fields keep their current
     * values.
     */
    public static int getWeekOfDay(String yyyymmdd){
        String[] dateItem = yyyymmdd.split(",");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(dateItem[0]));
        cal.set(Calendar.MONTH, Integer.parseInt(dateItem[1])-1);
        cal.set(Calendar.DATE, Integer.parseInt(dateItem[2]));
         int weekday = cal.get(Calendar.DAY_OF_WEEK);
        int weekdayIndex = (weekday-1);
        if (weekdayIndex == 0){
            weekdayIndex = 7;
        }
        return weekdayIndex;
    }
    public static String getDateAndWeekOfDay(String dateYYYYmmdd){
        String [] dateYYYYmmddList = dateYYYYmmdd.split("/");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(dateYYYYmmddList[0]));
        cal.set(Calendar.MONTH, Integer.parseInt(dateYYYYmmddList[1])-1);
        cal.set(Calendar.DATE, Integer.parseInt(dateYYYYmmddList[2]));
        int weekday = cal.get(Calendar.DAY_OF_WEEK);

        // The lookup index is the raw DAY_OF_WEEK (1 for Sunday to 7 for Saturday), not the
        // Monday-first number the other methods return.
        return String.format("%s年%s月%s日 %s",dateYYYYmmddList[0],dateYYYYmmddList[1],dateYYYYmmddList[2],CommandPool.weekday[weekday]);
    }
    public static int getRepublicEraWeekOfDay(String yyyymmdd){
        String[] dateItem = yyyymmdd.split("/");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 1911+Integer.parseInt(dateItem[0]));
        cal.set(Calendar.MONTH, Integer.parseInt(dateItem[1])-1);
        cal.set(Calendar.DATE, Integer.parseInt(dateItem[2]));
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        int weekdayIndex = (weekday-1);
        if (weekdayIndex == 0){
            weekdayIndex = 7;
        }
        return weekdayIndex;
    }

    public static int getNowHour() {
        Calendar rightNow = Calendar.getInstance() ;
        return rightNow.get(Calendar.HOUR_OF_DAY);
    }
    public static int getNowHour(int unused) {
        Calendar rightNow = Calendar.getInstance() ;
        // Times are encoded as hour*100+minute, so 600 means 06:00 and 1830 means 18:30. For
        // example, 10:15 gives 1015 and period 1, 15:00 gives period 2, and 19:00 or 05:59 fall
        // through to the default 3.
        int[] periodStarts = {600,1400,1830};
        int nowTime = rightNow.get(Calendar.HOUR_OF_DAY)*100+rightNow.get(Calendar.MINUTE) ;
        int period = 3 ;
        if (nowTime >= periodStarts[0] && nowTime < periodStarts[1]){
            period = 1 ;
        }
        if (nowTime >= periodStarts[1] && nowTime < periodStarts[2]){
            period = 2 ;
        }
        return period ;
    }
    /*
    早（600~1200）回傳0,中（1200～1700）回傳1,晚（1700-2200及600以前）回傳2,2200以後回傳3,非今天回傳-1
     */
    public static int getRemindNowDayTime(int year,int month , int day){
        Calendar rightNow = Calendar.getInstance();
        if(isToday(year,month,day)){
            int[] startTimeInt = {600,1200,1700,2200};
            int nowTime = rightNow.get(Calendar.HOUR_OF_DAY)*100+rightNow.get(Calendar.MINUTE) ;
            // Uses the same hour*100+minute encoding and starts at 2. So times before 06:00, and
            // from 17:00 through exactly 22:00, stay 2; only 2201 and later become 3. For example,
            // 13:30 gives 1330 and period 1.
            int period = 2 ;
            if (nowTime >= startTimeInt[0] && nowTime < startTimeInt[1]){
                period = 0 ;
            }
            if (nowTime >= startTimeInt[1] && nowTime < startTimeInt[2]){
                period = 1 ;
            }
            if (nowTime > startTimeInt[3]){
                period = 3 ;
            }
            return period;
        }else{
            return -1;
        }
    }
    public static String republicEraToDC (String republicEra){
        String[] weekName={"","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
        String[] date = republicEra.split("/");
        return (Integer.parseInt(date[0])+1911)+"年"+date[1]+"月"+
                date[2]+"日 "+ weekName[AboutTimeClass.getWeekOfDay(((Integer.parseInt(date[0])+1911)+","+date[1]+","+
                date[2]))];
    }

    public boolean isSingleWeek(Calendar c){
        // WEEK_OF_MONTH depends on the Calendar's first-day-of-week setting, which comes from the
        // locale. An odd week number returns true.
        int i = c.get(Calendar.WEEK_OF_MONTH) ;
        if(i % 2 == 0){//even number
            return false ;
        }else{
            return true ;
        }
    }
    public static boolean isSingleWeek(){
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        int i = c.get(Calendar.WEEK_OF_MONTH) ;
        if(i % 2 == 0){//even number
            return false ;
        }else{
            return true ;
        }
    }
    public static boolean isSingleWeek(String dateString){//yyyy/MM/DD
        String [] dateYYYYmmddList = dateString.split("/");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(dateYYYYmmddList[0]));
        cal.set(Calendar.MONTH, Integer.parseInt(dateYYYYmmddList[1])-1);
        cal.set(Calendar.DATE, Integer.parseInt(dateYYYYmmddList[2]));
        int weekNumber = cal.get(Calendar.WEEK_OF_MONTH);
        if (weekNumber % 2 == 0){
            return false;
        }else{
            return true;
        }
    }
    public static boolean isSingleWeek(String dateString,String division){
        // String.split treats the divider as a regular expression, so a divider such as "." would
        // need escaping.
        String [] dateYYYYmmddList = dateString.split(division);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(dateYYYYmmddList[0]));
        cal.set(Calendar.MONTH, Integer.parseInt(dateYYYYmmddList[1])-1);
        cal.set(Calendar.DATE, Integer.parseInt(dateYYYYmmddList[2]));
        int weekNumber = cal.get(Calendar.WEEK_OF_MONTH);
        if (weekNumber % 2 == 0){
            return false;
        }else{
            return true;
        }
    }
    public static boolean isToday(int y,int m,int d){
        // A year under 1000 gets 1911 added so that it can be compared with the Calendar year.
        if (y<1000){
            y = y+1911;
        }
        Calendar rightNow = Calendar.getInstance();
        // Setting the zone makes the year, month and day fields follow that zone's clock rather
        // than the device default.
        rightNow.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        if (rightNow.get(Calendar.YEAR) == y && rightNow.get(Calendar.MONTH)==m-1 && rightNow.get(Calendar.DAY_OF_MONTH)==d){
            return true;
        }else{
            return false;
        }
    }

    public static boolean canBooking(int y,int m,int d,int type){
        // type indexes this array, so it must be 0, 1 or 2. The method returns true only when the
        // date is today (in the default zone) and the current hour*100+minute has reached the
        // chosen threshold. For example, type 1 at 14:00 gives 1400 >= 1330, so it returns true.
        int[] timelist = {800,1330,1630};
        if (y<1000){
            y = y+1911;
        }
        Calendar rightNow = Calendar.getInstance();
        if (rightNow.get(Calendar.YEAR) == y && rightNow.get(Calendar.MONTH)==m-1 && rightNow.get(Calendar.DAY_OF_MONTH)==d){
            int nowTime = rightNow.get(Calendar.HOUR_OF_DAY)*100+rightNow.get(Calendar.MINUTE) ;
            if (nowTime<timelist[type]){
                return false;
            }
            return true;
        }else{
            return false;
        }
    }

}
