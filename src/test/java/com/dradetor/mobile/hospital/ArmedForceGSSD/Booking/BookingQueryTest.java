/*
 * Tests querying and cancelling bookings from the main menu, with the bookings placed beforehand
 * through BookingSteps rather than through the booking screens. The first test books two slots
 * with reminders and checks that the query page rejects a bad month. It then checks that the
 * bookings are listed in date order and that cancelling one shrinks both the list and the
 * scheduled alarms. The second test checks the message for an empty result and that a same-day
 * booking is refused cancellation, ending back on MainMenu.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Booking;

import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.alarms;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.book;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.bookWithReminder;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.day;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.identity;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.pick;
import static com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.BookingSteps.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** Querying and cancelling bookings from the main menu (1003). */
@RunWith(RobolectricTestRunner.class)
public class BookingQueryTest {
    /**
     * Builds the date as the list shows it: the ROC year followed by unpadded month and day, each
     * with its marker. For 2025-03-07 it gives 114年3月7日.
     */
    private static String shown(LocalDate day) {
        return (day.getYear() - 1911) + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日";
    }

    @Test
    public void aPatientSeesTheirBookingsCancelsOneAndTheListAndRemindersFollow() {
        AppDriver d = AppDriver.launchToMenu(false);
        bookWithReminder(d, slot(d, day(2), "黃建國"), "F222333444", "1985-07-04", "周小文");
        bookWithReminder(d, slot(d, day(4), "蔡佩君"), "F222333444", "1985-07-04", "");
        // Two reminders mean two scheduled alarms, and the cancellation below must bring this down
        // to one.
        assertEquals(2, alarms(d).size());

        // Month 13 is entered first so the month check fires. A valid month 7 is then typed into
        // the same field.
        identity(d.tap("1003"), "F222333444", "74", "13", "4").tap("1");
        assertTrue(d.texts(), d.texts().contains("您所輸入的月份為13,月份輸入不正確"));
        d.tap("確定").tap("1003").type("7").tap("確定").tap("1");
        String list = d.texts();
        // Comparing indexOf values asserts that the day-2 booking is listed above the day-4 one.
        assertTrue(list, list.indexOf(shown(day(2))) < list.indexOf(shown(day(4)))
                && list.contains("上午 | 科別： | 內科") && list.contains("醫師： | 黃建國") && list.contains("醫師： | 蔡佩君"));

        pick(d, "黃建國");
        assertTrue(d.texts(), d.texts().contains("確定要取消 " + day(2).getMonthValue() + "月" + day(2).getDayOfMonth() + "日 內科黃建國醫師 的門診預約掛號?"));
        d.tap("確定取消");
        assertTrue(d.texts(), d.texts().contains("您〔成功〕的取消了本次的網路預約掛號"));
        d.tap("確定");
        assertFalse(d.texts(), d.texts().contains("黃建國"));
        assertTrue(d.texts(), d.texts().contains("蔡佩君"));
        assertEquals(1, alarms(d).size());
        // The remaining alarm names the other doctor, which shows that the cancelled booking's
        // alarm is the one removed.
        assertTrue(alarms(d).get(0), alarms(d).get(0).contains("外科蔡佩君醫生"));
    }

    @Test
    public void noBookingsAreSaidSoAndTodaysBookingCannotBeCancelled() {
        AppDriver d = AppDriver.launchToMenu(false);
        identity(d.tap("1003"), "L102938472", "90", "1", "2").tap("1");
        assertTrue(d.texts(), d.texts().contains("查無掛號資訊"));

        // msgId 0 is the reply bookWithReminder also requires. A day-0 slot makes this a same-day
        // booking.
        assertEquals("0", book(d, slot(d, day(0), "林志明"), "L102938472", "2001-01-02", "趙小燕").getMsgId());
        // Dismisses the empty-result dialog and queries again without re-entering the identity.
        d.tap("確定").tap("1");
        pick(d, "林志明");
        assertTrue(d.texts(), d.texts().contains("當日掛號不可取消。"));
        d.tap("確定").tap("返回");
        assertTrue(d.describe(), d.activity() instanceof MainMenu);
    }
}
