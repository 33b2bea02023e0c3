/*
 * Runs the reminder screens of menu 1007 end to end: adding a reminder from the schedule, refusing
 * bad dates, importing a booking, reloading stored reminders and posting the alarm's notification.
 * Each reminder is checked three ways: in the list texts, as the next AlarmManager alarm at 08:00
 * Taipei time on its day, and in the remote list fetched by a date key, which awaitRemote polls
 * for. Stored reminders are written straight into the RemindPlst preferences as '#'-separated
 * lines.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

/** Reminders (menu 1007). Dates are days ahead in Asia/Taipei, where the stand-in's clinics run. */
@RunWith(RobolectricTestRunner.class)
public class RemindDataListTest {
    private static final ZoneId TAIPEI = ZoneId.of("Asia/Taipei");
    /**
     * Taken in Taipei so day offsets line up with the 08:00 Taipei alarm times the tests compute.
     */
    private static final LocalDate TODAY = LocalDate.now(TAIPEI);

    @Test
    public void aReminderSetFromTheScheduleIsSentRingsAndIsDeleted() throws Exception {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1007").tap("addNewRemind").tap("step2");
        assertTrue("the doctor needs a date first", driver.texts().contains("請先選擇看診日期"));
        LocalDate day = TODAY.plusDays(3);
        pickDate(driver.tap("確定").tap("step1"), day).tap("step2").item(0, 0); // 內科 上午 黃建國, every day
        // Two registNoUP presses and one remindNoUP bring the visit and reminder numbers to 3 and
        // 2, the values asserted below.
        driver.tap("step3").tap("registNoUP").tap("registNoUP").tap("remindNoUP").tap("selectdoctorOK").tap("sure");
        assertTrue(driver.texts(), driver.texts().contains(String.format("提醒 1 | %d年%d月%d日", day.getYear(), day.getMonthValue(), day.getDayOfMonth())));
        assertTrue(driver.texts(), driver.texts().contains("上午 | 內科 | 黃建國 醫師 | 看診號碼: 3 | 提醒號: 2"));
        // The remote record joins fields with commas and stores the push token with each ':'
        // turned into '#'.
        String record = "3," + token(driver).replace(':', '#') + ",內科,內科,黃建國,3,2";
        awaitRemote(key(day), record, true);

        // getTriggerAtMs is in milliseconds; dividing by 1000 compares it with the epoch second of
        // 08:00 Taipei on the chosen day.
        assertEquals(day.atTime(8, 0).atZone(TAIPEI).toEpochSecond(), alarms(driver).peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        driver.fireAlarm();
        assertEquals(String.format("提醒您今日(%d/%d)預約掛號的資訊為內科黃建國醫生，就診號為3", day.getMonthValue(), day.getDayOfMonth()),
                driver.notifications().get(0).tickerText.toString());

        // Confirming on the reminder row deletes it here and, shortly after, from the remote list.
        driver.item(0, 0).tap("確定");
        assertFalse(driver.texts(), driver.texts().contains("黃建國"));
        awaitRemote(key(day), record, false);
    }

    @Test
    public void pastFarAndClinicFreeDatesAreRefused() {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1007").tap("addNewRemind");
        // Two days back counts as past, 61 ahead as too far, and 30 ahead has no clinic left; each
        // note is closed with 確定 before step1 is pressed again, and step2 afterwards shows that no
        // date was kept.
        assertTrue(pickDate(driver.tap("step1"), TODAY.minusDays(2)).texts().contains("選擇時間已過"));
        assertTrue(pickDate(driver.tap("確定").tap("step1"), TODAY.plusDays(61)).texts().contains("選擇提示時間過久"));
        assertTrue(pickDate(driver.tap("確定").tap("step1"), TODAY.plusDays(30)).texts().contains("該日期已經沒有可以設定提醒的門診資訊"));
        assertTrue(driver.tap("確定").tap("step2").texts().contains("請先選擇看診日期"));
    }

    @Test
    public void aBookingIsImportedFromTheQueryAndItsAlarmGoesWithIt() throws Exception {
        LocalDate day = TODAY.plusDays(4);
        AppDriver driver = AppDriver.launchToMenu(false).tap("1001").tap("確定").tap("step1");
        // Books the first doctor on that day through menu 1001, which gives the booking query
        // something to import.
        pickDate(driver, day).tap("step2").item(0, 0).tap("sure").tap("確定").tap("確定掛號");
        String booked = identity(driver).tap("1011").texts();
        assertTrue(booked, booked.contains("預約成功"));
        // The booked number is cut from the success text; the reminder number is five less but at
        // least 1, so 3 gives 1 and 9 gives 4.
        int no = Integer.parseInt(booked.replaceAll("(?s).*預約的號碼為(\\d+).*", "$1"));
        String numbers = String.format("看診號碼: %d | 提醒號: %d", no, Math.max(1, no - 5));

        driver.tap("確定").tap("1007");
        assertTrue("the booking set a reminder: " + driver.texts(), driver.texts().contains("黃建國 醫師 | " + numbers));
        driver.item(0, 0).tap("確定");
        assertNull("its alarm is cancelled", alarms(driver).peekNextScheduledAlarm());

        identity(driver.tap("addNewRemindFromBooking")).tap("1");
        assertTrue(driver.describe(), driver.texts().contains("提醒 1 | " + String.format("%d年%d月%d日", day.getYear(), day.getMonthValue(), day.getDayOfMonth())));
        assertTrue(driver.texts(), driver.texts().contains("內科 | 黃建國 醫師 | " + numbers));
        assertEquals(day.atTime(8, 0).atZone(TAIPEI).toEpochSecond(), alarms(driver).peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        awaitRemote(key(day), "3," + token(driver).replace(':', '#') + ",內科,內科,黃建國," + no + "," + Math.max(1, no - 5), true);
    }

    @Test
    public void anExpiredReminderIsDroppedAndTheRestAreResentWithTheCurrentPushToken() throws Exception {
        LocalDate past = TODAY.minusDays(2), next = TODAY.plusDays(5);
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
        // One stored line lies two days in the past and one five days ahead; both carry the
        // outdated token old:token.
        stored.edit().putString("remindList", line(past, "外科#0#外科301診#外科#劉家豪#null#5#1") + "\n"
                + line(next, "內科#0#內科201診#內科#黃建國#null#7#2") + "\n").commit();
        AppDriver driver = AppDriver.launchToMenu(false).tap("1007");
        assertTrue(driver.texts(), driver.texts().contains("提醒 1 | " + String.format("%d年%d月%d日", next.getYear(), next.getMonthValue(), next.getDayOfMonth())));
        assertFalse(driver.texts(), driver.texts().contains("劉家豪"));
        // Opening the list drops the past reminder, saves the list without the old token, and
        // reschedules and resends the remaining reminder with the current token.
        assertFalse(stored.getString("remindList", "").contains("old:token"));
        assertEquals(next.atTime(8, 0).atZone(TAIPEI).toEpochSecond(), alarms(driver).peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        awaitRemote(key(next), "3," + token(driver).replace(':', '#') + ",內科,內科,黃建國,7,2", true);
    }

    @Test
    public void theAddRowCancelsNothingAndAClinicListThatFailsToLoadIsReported() throws Exception {
        final AppDriver driver = AppDriver.launchToMenu(false).tap("1007").item(0, 0); // no reminders: row 0 is the add row
        assertTrue(driver.describe(), driver.activity() instanceof RemindDataList && driver.dialog() == null);
        // Only schedulesAPI fails, so the clinic table stays unloaded and a later date pick says
        // none has been fetched yet.
        driver.offline("schedulesAPI", () -> driver.tap("addNewRemind"));
        assertTrue(driver.texts(), driver.texts().contains("發生不明錯誤，可能是網路問題"));
        assertTrue(pickDate(driver.tap("確定").tap("step1"), TODAY.plusDays(3)).texts().contains("目前尚未取得門診表"));
    }

    /** From Android 8 a notice on no channel the phone has is dropped. */
    @Test
    public void aRingingReminderIsPostedOnAChannel() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).edit()
                .putString("remindList", line(TODAY.plusDays(2), "內科#0#內科201診#內科#黃建國#null#7#2") + "\n").commit();
        AppDriver driver = AppDriver.launchToMenu(false).fireAlarm();
        String channel = driver.notifications().get(0).getChannelId();
        NotificationManager manager = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null channel ID passes null to assertNotNull and fails, so the notice must name a
        // channel the manager actually holds.
        assertNotNull("channel " + channel, channel == null ? null : manager.getNotificationChannel(channel));
    }

    private static String line(LocalDate day, String rest) {
        // Builds a stored line: year#month#day, the fixed 1 and 星期一, the caller's fields, and
        // old:token last.
        return day.getYear() + "#" + day.getMonthValue() + "#" + day.getDayOfMonth() + "#1#星期一#" + rest + "#old:token";
    }

    private static AppDriver pickDate(AppDriver driver, LocalDate day) {
        return driver.date(day.toString()).tap("button1");
    }

    private static AppDriver identity(AppDriver driver) {
        // Fills in ID, birth year 64, month 11 and day 3, confirming each; the caller decides what
        // to press next.
        return driver.tap("1001").type("B223456782").tap("確定").tap("1002").type("64").tap("確定")
                .tap("1003").type("11").tap("確定").tap("1004").type("3").tap("確定");
    }

    private static ShadowAlarmManager alarms(AppDriver driver) {
        return shadowOf((AlarmManager) driver.app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the token the app saved, or the text null when there is none, which would then
     * appear in the expected records.
     */
    private static String token(AppDriver driver) {
        return driver.app.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).getString("token", "null");
    }

    private static String key(LocalDate day) {
        // Zero-padded year, month and day followed by a 0, so month 7 and day 4 appear as 0704
        // just before that trailing 0.
        return String.format("%04d%02d%02d0", day.getYear(), day.getMonthValue(), day.getDayOfMonth());
    }

    /** Waits until the stand-in's reminder list for key holds record, or no longer holds it. */
    private static void awaitRemote(String key, String record, boolean held) throws InterruptedException {
        // Polls up to 50 times 100 ms apart, about five seconds, then asserts once more so a
        // timeout fails showing the current remote list.
        for (int i = 0; i < 50 && remote(key).contains(record) != held; i++) {
            Thread.sleep(100);
        }
        assertEquals(key + " " + record + " in " + remote(key), held, remote(key).contains(record));
    }

    private static List<String> remote(String key) {
        TaskParams params = new TaskParams();
        params.setUrlString("https://reminder.example/gs/getUserRemindList");
        params.getParams().put("key", key);
        params.getParams().put("method", "listRemind");
        // Posts listRemind with the key and reads the JSON reply as a list of record strings.
        return new Gson().fromJson(NetworkHelper.post(params).getResponseMessage(), new TypeToken<List<String>>() {}.getType());
    }
}
