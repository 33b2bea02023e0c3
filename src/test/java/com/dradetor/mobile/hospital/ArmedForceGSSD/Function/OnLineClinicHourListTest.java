/*
 * Tests the clinic timetable from menu 1004 and booking from its slots. The screen opens on
 * departments, then one department's fourteen days from today, then one day's doctors. Pressing a
 * doctor's slot asks to book and continues into the booking identity page. Other tests book
 * through BookingSteps to fill a slot or hold it beforehand, then check the full mark and the
 * refusal. They also press the header and memo rows, and rewrite the server's information file so
 * it sends no registration notice.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.alarms;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.book;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.day;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.identity;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.pick;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.roc;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.row;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.rows;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.OnLineBookingSetupDataInput;
import com.dradetor.mobile.library.data.BookingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

/** The clinic timetable from the main menu (1004), and booking from one of its slots. */
@RunWith(RobolectricTestRunner.class)
public class OnLineClinicHourListTest {
    /**
     * Gives the unpadded month and day with their markers: 2025-03-07 becomes 3月7日.
     */
    private static String label(LocalDate day) {
        return day.getMonthValue() + "月" + day.getDayOfMonth() + "日";
    }

    @Test
    public void departmentsThenDaysWithTheirDoctorsAndASlotLeadsIntoBooking() {
        AppDriver d = AppDriver.launchToMenu(true).tap("1004");
        assertTrue(d.texts(), d.texts().contains("門診時間表"));
        d.tap("確定");
        assertTrue(d.texts(), d.texts().contains("請選擇科別 | 關閉 | 內科 | 外科 | 家醫科 | 骨科 | "));
        d.tap("2000");
        String days = d.texts();
        // The days page starts with today's ROC year and today's label, e.g. 114年 followed by
        // 3月7日.
        assertTrue(days, days.startsWith("返回 | 門診時刻表 | " + (day(0).getYear() - 1911) + "年 | " + label(day(0)) + " | "));
        // Day 13 is listed after today and day 14 is absent, so the page covers fourteen days
        // counting today.
        assertTrue(days, days.indexOf(label(day(0))) < days.indexOf(label(day(13))) && !days.contains(label(day(14))));

        // 1005 opens the day five days ahead, as the booking prompt below confirms. Its text shows
        // two doctors with their rooms and the department notice.
        d.tap("1005");
        assertTrue(d.texts(), d.texts().contains("黃建國 | 內科\n內科201診 | 吳淑芬 | 內科\n內科202診 | 看診請攜帶健保卡"));
        pick(d, "黃建國");
        assertTrue(d.texts(), d.texts().contains(roc(day(5)).replaceFirst("/", "年").replace("/", "月") + "日上午黃建國醫師門診?"));
        // Confirms the slot, registers and accepts the default-user prompt, which the launch with
        // true makes appear.
        d.tap("確定").tap("確定掛號").tap("確定");
        assertTrue(d.describe(), d.activity() instanceof OnLineBookingSetupDataInput);
        // Typing 32 into the day field trips the birth-day check. 12 then matches the saved user's
        // birth day, so the booking succeeds.
        d.tap("1004").type("32").tap("確定").tap("1011");
        assertTrue(d.texts(), d.texts().contains("您所輸入的出生日為32,日期輸入不正確"));
        d.tap("確定").tap("1004").type("12").tap("確定").tap("1011");
        assertTrue(d.texts(), d.texts().contains("預約成功，您所預約的號碼為"));
        d.tap("確定");
        // After success the app returns to the timetable, not to the main menu.
        assertTrue(d.describe(), d.activity() instanceof OnLineClinicHourList);
    }

    @Test
    public void aFullSlotIsMarkedAndOfferedNeitherHereNorInOnlineBooking() {
        AppDriver d = AppDriver.launchToMenu(false);
        BookingItem full = slot(d, day(9), "許怡君");
        String[] ids = {"G135724681", "H224680135", "J121212125"};
        // Books the day-9 slot for up to three patients, each with its own birth date, until the
        // server answers msgId 2. The assertion only allows replies other than 2 on the first two
        // attempts, so the third attempt must return 2 at the latest.
        for (int i = 0; i < ids.length && !book(d, full, ids[i], "1970-01-0" + (i + 1), "吳小" + i).getMsgId().equals("2"); i++) {
            assertTrue(ids[i], i < 2);
        }

        // 2003 opens that slot's department and 1009 opens the day nine days ahead, matching
        // day(9).
        d.tap("1004").tap("確定").tap("2003").tap("1009");
        int row = row(d, "許怡君");
        // The full slot shows its room followed by the full marker.
        assertTrue(d.texts(), d.texts().contains("許怡君 | 骨科\n骨科402診(額滿)"));
        d.item(0, row);
        // Pressing the full row opens no booking dialog.
        assertNull(d.texts(), d.dialog());

        d.back().tap("1001").tap("確定").tap("7").tap("0");
        pick(d, "骨科 許怡君 醫師").tap("1");
        String offered = rows(d).toString();
        // Among the doctor's offered dates, day 10 appears and day 9 does not. The trailing space
        // stops 114/5/1 from matching 114/5/10.
        assertTrue(offered, offered.contains(roc(day(10)) + " ") && !offered.contains(roc(day(9)) + " "));
    }

    @Test
    public void aSlotThePatientHoldsIsRefusedWithTheServersMessageAndNoReminder() {
        AppDriver d = AppDriver.launchToMenu(false);
        // The patient already holds this slot before the screens are used.
        assertEquals("0", book(d, slot(d, day(6), "蔡佩君"), "K212121212", "1990-03-03", "孫小美").getMsgId());

        d.tap("1004").tap("確定").tap("2001").tap("1006");
        pick(d, "蔡佩君").tap("確定").tap("確定掛號");
        identity(d, "K212121212", "79", "3", "3").tap("1011");
        // The server's refusal text is shown and no alarm is set, so reminders follow only
        // successful bookings.
        assertTrue(d.texts(), d.texts().contains("您已預約本日同時段同科門診"));
        assertEquals(0, alarms(d).size());
    }

    @Test
    public void theSlotHeadersAndTheMemoRowOfferNoBooking() {
        AppDriver d = AppDriver.launchToMenu(false).tap("1004").tap("確定").tap("2000");
        int count = ((ListView) d.activity().findViewById(R.id.base)).getCount();
        // Presses the last row, found from the count, and then the first row. Neither leaves the
        // page or opens a dialog.
        d.item(0, count - 1).item(0, 0);
        assertTrue(d.describe(), d.activity() instanceof OnLineClinicHourList);
        assertNull(d.texts(), d.dialog());
    }

    @Test
    public void theDepartmentsOpenAlsoWhenTheHospitalSendsNoRegistrationNotice() throws Exception {
        Path information = Path.of("stubs/server/data/information.json"); // the stand-in reads it on each request
        // The file's bytes are kept so the finally block restores them even if the assertion
        // fails.
        byte[] kept = Files.readAllBytes(information);
        // Leaves only a single Cinfo entry, so no registration notice is sent.
        Files.writeString(information, "[{\"iType\": \"Cinfo\", \"iContent\": \"看診請攜帶健保卡\", \"apiStatus\": \"Y\"}]", StandardCharsets.UTF_8);
        try {
            AppDriver d = AppDriver.launchToMenu(false).tap("1004");
            assertTrue(d.texts(), d.texts().contains("請選擇科別 | 關閉 | 內科 | 外科 | 家醫科 | 骨科 | "));
        } finally {
            Files.write(information, kept);
        }
    }
}
