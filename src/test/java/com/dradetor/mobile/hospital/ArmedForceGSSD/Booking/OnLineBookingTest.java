/*
 * Drives online booking through the booking screens from the main menu. At each prompt it checks
 * the shown text, then the reminder alarm a successful booking leaves. The by-date test uses the
 * date picker, picks a doctor's row and confirms through to the saved-user identity. The by-doctor
 * test picks a doctor, then a day, and registers a first visit once the ID is valid. Two further
 * tests cover past or clinic-less dates and a timetable that fails to load.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Booking;

import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.alarms;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.date;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.day;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.identity;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.pick;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.roc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.util.List;

/** Online booking from the main menu (1001), by date or by doctor. */
@RunWith(RobolectricTestRunner.class)
public class OnLineBookingTest {
    @Test
    public void theSavedUserBooksADaysSlotAndGetsItsNumberAndAReminder() {
        // day(3) keeps the visit after today, so the past-date refusal tested below does not
        // apply.
        LocalDate visit = day(3);
        AppDriver d = AppDriver.launchToMenu(true).tap("1001");
        assertTrue(d.texts(), d.texts().contains("門診時間表"));
        // Pressing 4 before choosing anything triggers the check that no option may be blank.
        d.tap("確定").tap("4");
        assertTrue(d.texts(), d.texts().contains("各選項都不可空白"));
        date(d.tap("確定"), visit).tap("1");
        pick(d, "家醫科 上午 家醫科101診 林志明 醫師").tap("4");
        // The prompt writes the date with year and month markers. roc gives 114/5/9, the two
        // replacements turn it into 114年5月9, and 日 is appended.
        assertTrue(d.texts(), d.texts().contains("請問是否要預約" + roc(visit).replaceFirst("/", "年").replace("/", "月") + "日上午林志明醫師門診?"));
        d.tap("確定");
        assertTrue(d.texts(), d.texts().contains("看診醫師：林志明"));
        d.tap("確定掛號");
        // The register number is read from the confirm screen before the identity step, so the
        // success message and the reminder can be matched against it.
        String number = ((TextView) d.activity().findViewById(R.id.registerNOTextView)).getText().toString();
        assertTrue(d.texts(), d.texts().contains("請問是否以預設使用者身份掛號?"));
        d.tap("確定");
        // After the default-user prompt is accepted, the saved user's ID and ROC birth fields are
        // filled in.
        assertTrue(d.texts(), d.texts().contains("A123456789 | 出生年(民國) | 69 | 出生月 | 5 | 出生日 | 12"));
        d.tap("1011");
        assertTrue(d.texts(), d.texts().contains("預約成功，您所預約的號碼為" + number));

        String reminder = "提醒您今日(" + visit.getMonthValue() + "/" + visit.getDayOfMonth() + ")預約掛號的資訊為家醫科林志明醫生，就診號為" + number;
        // Exactly one alarm is expected. Its text carries the visit's month/day, the department
        // and doctor, and the register number.
        assertEquals(List.of(reminder), alarms(d));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) d.app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The alarm fires at 08:00 Taipei time on the visit day. triggerAtTime is in milliseconds,
        // hence the division before comparing epoch seconds.
        assertEquals(visit.atTime(8, 0).atZone(BookingSteps.TAIPEI).toEpochSecond(), alarm.triggerAtTime / 1000);
        d.tap("確定");
        assertTrue(d.describe(), d.activity() instanceof MainMenu);
    }

    @Test
    public void aFirstVisitBooksByDoctorWithANameOnceTheIdIsWhole() {
        // Launched with false, so the identity must be typed. The taps 7 and 0 lead to the doctor
        // list that pick reads.
        AppDriver d = AppDriver.launchToMenu(false).tap("1001").tap("確定").tap("7").tap("0");
        pick(d, "家醫科 張雅婷 醫師").tap("1");
        // The trailing space makes the date match whole, so 114/5/1 cannot pick the row for
        // 114/5/12.
        pick(d, roc(day(2)) + " ").tap("4").tap("確定").tap("確定掛號");
        // With no dialog in front, no default-user prompt appeared, and the identity page waits
        // for input.
        assertTrue(d.describe(), d.activity() instanceof OnLineBookingSetupDataInput && d.dialog() == null);

        // A nine-character ID is rejected for its length before any lookup.
        identity(d, "E12345678", "74", "7", "4").tap("1011");
        assertTrue(d.texts(), d.texts().contains("身分證長度不正確"));
        d.tap("確定").tap("1001").type("E123456783").tap("確定").tap("1011");
        // E123456783 passes the length check but is unknown to the hospital, which leads to the
        // first-visit offer.
        assertTrue(d.texts(), d.texts().contains("您輸入的身份證字號(E123456783)在本院查無資料，請問是否為初診掛號？"));
        d.tap("我要初診掛號").type("李小華").tap("確定");
        assertTrue(d.texts(), d.texts().contains("預約成功，您所預約的號碼為"));
        assertTrue(alarms(d).toString(), alarms(d).get(0).contains("家醫科張雅婷醫生"));
    }

    @Test
    public void aPastDayOrADayWithoutClinicsIsRefusedAndStepTwoWaitsForADate() {
        // A date two days back is refused as already past.
        AppDriver d = date(AppDriver.launchToMenu(false).tap("1001").tap("確定"), day(-2));
        assertTrue(d.texts(), d.texts().contains("選擇時間已過，請重新選擇"));
        // Thirty days ahead lies beyond the fourteen days the timetable covers, so no doctors are
        // offered.
        date(d.tap("確定"), day(30));
        assertTrue(d.texts(), d.texts().contains("該時段無醫生門診資訊"));
        // Pressing 1 with no accepted date asks for a date first.
        d.tap("確定").tap("1");
        assertTrue(d.texts(), d.texts().contains("請先選擇看診日期"));
    }

    @Test
    public void aTimetableThatFailsToLoadIsReportedAndThePageStillAnswers() throws Exception {
        final AppDriver d = AppDriver.launchToMenu(false);
        // The schedule request fails only while the tap opens the page, so the error dialog
        // appears.
        d.offline("schedulesAPI", () -> d.tap("1001"));
        assertTrue(d.texts(), d.texts().contains("發生不明錯誤，可能是網路問題"));
        // A date picked after the failed load gets a retry note instead of a list.
        date(d.tap("確定"), day(3));
        assertTrue(d.texts(), d.texts().contains("目前尚未取得門診表，請稍候再試"));
    }
}
