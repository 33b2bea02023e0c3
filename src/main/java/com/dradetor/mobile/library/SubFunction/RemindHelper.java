/*
 * Keeps the user's appointment reminders as BookingItem lines in SharedPreferences, schedules a
 * local alarm for each, and registers each one with a remote reminder service under the push
 * token. The constructor calls remindListReader. That method loads the stored list, drops past
 * appointments, re-arms alarms for the rest and re-registers any whose token differs from the
 * stored one. remindListAdd and remindListRemove update the in-memory list, the stored copy, the
 * alarm and the remote service together. addToRemindList adds only items not already present by
 * toCheckString. Remote calls run in CreateRemoteNotification and cancalRemoteNotification tasks,
 * whose results go only to nslog.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RemindHelper {
    /**
     * Replaced in remindListReader by the stored "token" preference, or by the text "null" when
     * none is stored.
     */
    private String pushID;
    private Context context;
    private ArrayList<BookingItem> allremind;
    private String sharePreferencesName;
    private String newPushID;
    public AsyncTask<String, Void, Void> createRemoteNotification;
    public AsyncTask<String, Void, Void> cancalRemoteNotification;
    public AsyncTask<String, Void, Void> updatelRemoteNotification;

    /**
     * Posts an addRemind request to the reminder service. args[0] is "key:rest", and only its
     * first two colon-separated parts are sent, as key and token. A string without a colon makes
     * the split result's index 1 throw outside the try.
     */
    public class CreateRemoteNotification extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... args) {
            String[] stringArray = args[0].split(":");
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://reminder.example/gs/getUserRemindList");
            taskParams.setTag(101);
            taskParams.getParams().put("key", stringArray[0]);
            taskParams.getParams().put("method", "addRemind");
            taskParams.getParams().put("token", stringArray[1]);
            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                nslog(String.valueOf(taskReturn.getResponseCode()));
                if (taskReturn.getResponseCode() == 200) {
                    nslog(taskReturn.getResponseMessage());
                }
            } catch (Exception ex) {
                nslog(ex.getMessage());
            }
            return null;
        }
    }

    /**
     * Same request as CreateRemoteNotification, but with method deleteRemind.
     */
    public class cancalRemoteNotification extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... args) {
            String[] stringArray = args[0].split(":");
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://reminder.example/gs/getUserRemindList");
            taskParams.setTag(101);
            taskParams.getParams().put("key", stringArray[0]);
            taskParams.getParams().put("method", "deleteRemind");
            taskParams.getParams().put("token", stringArray[1]);
            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                nslog(String.valueOf(taskReturn.getResponseCode()));
                if (taskReturn.getResponseCode() == 200) {
                    nslog(taskReturn.getResponseMessage());
                }
            } catch (Exception ex) {
                nslog(ex.getMessage());
            }
            return null;
        }
    }
    /**
     * Has an empty body, so every status code, response and exception message the two tasks pass
     * to it is discarded.
     */
    public void nslog(String s) {}

    public RemindHelper(String pushID, Context context, String sharePreferencesName) {
        this.context = context;
        this.pushID = pushID;
        this.sharePreferencesName = sharePreferencesName;

        // Loading runs in the constructor, so creating a helper can already rewrite preferences,
        // schedule alarms and start remote calls.
        remindListReader();
    }

    public void remindListReader() {
        allremind = new ArrayList<BookingItem>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        // A missing key yields the text "null", which the endsWith check treats as no stored list;
        // only lines containing '#' become items.
        String registerBookList = sharedPreferences.getString("remindList", "null");
        pushID = sharedPreferences.getString("token", "null");
        if (!registerBookList.endsWith("null")) {
            String[] regList = registerBookList.split("\n");
            for (int i = 0; i < regList.length; i++) {
                if (regList[i].indexOf("#") > -1) {
                    BookingItem bookingItem = new BookingItem(regList[i], true);
                    allremind.add(bookingItem);
                }
            }
        }

        // 把過期的remind的紀錄踢掉
        boolean remindIsChange = false;

        Calendar cToday = Calendar.getInstance(Locale.TAIWAN);
        // Dates are packed into one comparable int as year*1000000 + month*1000 + day. Month 3,
        // day 5 adds 3005, and since month and day stay below 1000000 a later date always compares
        // larger.
        int todaynum = cToday.get(Calendar.YEAR) * 1000000
                + (cToday.get(Calendar.MONTH) + 1) * 1000
                + cToday.get(Calendar.DAY_OF_MONTH);
        for (int j = 0; j < allremind.size(); j++) {
            BookingItem item = allremind.get(j);
            int year = item.getYear();
            // Years below 1000 are counted from 1911, so 100 becomes 2011; the same shift is
            // applied wherever a date is built in this class.
            if (year < 1000) {
                year = year + 1911;
            }
            int remindDayNum = year * 1000000
                    + item.getMonth() * 1000
                    + item.getDay();
            // Removing shifts the next item into slot j, so j is decremented to revisit it; the
            // removed item fails the next test, so it is not re-armed.
            if (remindDayNum < todaynum) {

                allremind.remove(j);
                j--;
                remindIsChange = true;
            }
            // Items dated today or later get their alarm set again on each load;
            // localNotificationCreate itself skips times already past.
            if (remindDayNum >= todaynum) {
                localNotificationCreate(allremind.get(j));
                //server上有pushID對不起來就要改變
                if (!item.getTokenString().equals(this.pushID)) {
                    Log.d("sam", "pushID is changed");
                    remoteRemindListRemove(item);
                    item.setTokenString(this.pushID);
                    remoteRemindListAdd(item);
                    remindIsChange = true;
                }

            }
        }


        // The list is written back only when an item was dropped or its token changed.
        if (remindIsChange) {
            remindListWriter();
        }
    }

    /**
     * Replaces the whole stored list with one toRemindString line per item; commit writes
     * synchronously.
     */
    public void remindListWriter() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < allremind.size(); i++) {
            stringBuilder.append(allremind.get(i).toRemindString());
            stringBuilder.append("\n");
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("remindList", stringBuilder.toString()).commit();
    }

    /**
     * Stamps the current token, then saves, arms the alarm and registers remotely; it always
     * returns true and does not check for duplicates.
     */
    public boolean remindListAdd(BookingItem item) {
        item.setTokenString(this.pushID);
        allremind.add(item);
        remindListWriter();
        localNotificationCreate(item);
        remoteRemindListAdd(item);
        return true;
    }

    public void remoteRemindListAdd(BookingItem item){
        int year = item.getYear();
        if (year < 1000) {
            year = year + 1911;
        }
        // The key is a four-digit year, a two-digit month and day, then the time slot; month 3,
        // day 5, slot 1 gives 03051 after the year.
        String remoteKeyString = String.format("%04d%02d%02d%d", year, item.getMonth(), item.getDay(), item.getTime());
        String contentString = remoteKeyString + ":" + item.toRemoteString();
        new CreateRemoteNotification().execute(contentString);
    }
    /**
     * Every stored item whose toCheckString equals the given one is removed, with i stepped back
     * after each removal so adjacent matches are not skipped. The alarm and remote entry are
     * cleared using the passed item, not the stored copy.
     */
    public boolean remindListRemove(BookingItem item) {
        item.setTokenString(this.pushID);
        for (int i = 0; i < allremind.size(); i++) {
            BookingItem compare = allremind.get(i);
            if (item.toCheckString().equals(compare.toCheckString())) {
                allremind.remove(i);
                i--;
            }
        }

        localNotificationRemove(item);
        remoteRemindListRemove(item);
        remindListWriter();
        return true;

    }

    public void remoteRemindListRemove(BookingItem item){
        int year = item.getYear();
        if (year < 1000) {
            year = year + 1911;
        }
        String remoteKeyString = String.format("%04d%02d%02d%d", year, item.getMonth(), item.getDay(), item.getTime());
        String contentString = remoteKeyString + ":" + item.toRemoteString();
        new cancalRemoteNotification().execute(contentString);

    }
    public boolean localNotificationCreate(BookingItem item) {

        int year = item.getYear();
        if (year < 1000) {
            year = year + 1911;
        }
        // The alarm time is computed in Asia/Taipei time; fields not set here, such as
        // milliseconds, keep the current instant's value.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, item.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, item.getDay());
        // getTime selects 8, 12 or 17 o'clock and must be 0, 1 or 2; any other value throws
        // ArrayIndexOutOfBoundsException.
        int remindhourWithTime[] = {8, 12, 17};
        calendar.set(Calendar.HOUR_OF_DAY, remindhourWithTime[item.getTime()]);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);


        String notificationString = String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",
                item.getMonth(), item.getDay(), item.getDeptName(), item.getDocName(), item.getRegisterNo());

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        // Only a future time schedules an alarm; a reminder for a slot already past is skipped,
        // yet the method still returns true.
        if (calendar.getTimeInMillis() > now.getTimeInMillis()
                ) {
            // The alarm opens RemindNotification, passing the message as the "notification
            // content" extra.
            Intent intent = new Intent(context, RemindNotification.class);
            intent.putExtra("notification content", notificationString);
            PendingIntent pendingIntent;
            int pendingFlags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingFlags = PendingIntent.FLAG_MUTABLE;
                // The request code from toLocalRemindID keeps each item's alarm distinct, because
                // PendingIntents that differ only in extras count as the same.
                pendingIntent = PendingIntent.getActivity(context, item.toLocalRemindID(), intent, pendingFlags);
            } else {
                pendingFlags = PendingIntent.FLAG_ONE_SHOT;
                pendingIntent = PendingIntent.getActivity(context, item.toLocalRemindID(), intent, pendingFlags);
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        return true;
    }

    public boolean localNotificationRemove(BookingItem item) {

        String notificationString = String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",
                item.getMonth(), item.getDay(), item.getDeptName(), item.getDocName(), item.getRegisterNo());

        // Rebuilds the PendingIntent with the same activity and request code as
        // localNotificationCreate, so AlarmManager.cancel matches the scheduled alarm; the extras
        // need not match.
        Intent intent = new Intent(context, RemindNotification.class);
        intent.putExtra("notification content", notificationString);
        PendingIntent pendingIntent;
        int pendingFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags = PendingIntent.FLAG_MUTABLE;
            pendingIntent = PendingIntent.getActivity(context, item.toLocalRemindID(), intent, pendingFlags);
        } else {
            pendingFlags = PendingIntent.FLAG_ONE_SHOT;
            pendingIntent = PendingIntent.getActivity(context, item.toLocalRemindID(), intent, pendingFlags);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        return true;
    }


    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public ArrayList<BookingItem> getAllremind() {
        return allremind;
    }

    public void setAllremind(ArrayList<BookingItem> allremind) {
        this.allremind = allremind;
    }

    /**
     * An item already stored, or appearing earlier in the same input, is skipped, because each
     * added item joins allremind before the next comparison.
     */
    public void addToRemindList(List<BookingItem> registerBookingList) {
        for (int i = 0; i < registerBookingList.size(); i++) {
            BookingItem bookingItem = registerBookingList.get(i);
            Boolean notfound = true;
            String bookingItemString = bookingItem.toCheckString();
            for (int j = 0; j < allremind.size(); j++) {
                BookingItem compareItem = allremind.get(j);
                if (compareItem.toCheckString().equals(bookingItemString)) {
                    notfound = false;

                }
            }
            if (notfound) {
                remindListAdd(bookingItem);
            }
        }
    }
}
