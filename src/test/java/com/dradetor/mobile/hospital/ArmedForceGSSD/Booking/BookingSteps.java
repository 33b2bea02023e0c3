package com.dradetor.mobile.hospital.ArmedForceGSSD.Booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.his.data.RegBookingItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.request.BookingTool;

import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps that the booking, query and timetable tests share. */
public final class BookingSteps {
    public static final ZoneId TAIPEI = ZoneId.of("Asia/Taipei");

    /** The day n days after today in Taipei, where the stand-in's schedule starts. */
    public static LocalDate day(int n) {
        return LocalDate.now(TAIPEI).plusDays(n);
    }

    /** The ROC form the app shows, e.g. "115/12/21". */
    public static String roc(LocalDate day) {
        return (day.getYear() - 1911) + "/" + day.getMonthValue() + "/" + day.getDayOfMonth();
    }

    /** Fills the identity buttons 1001..1004 of a booking or query page. */
    public static AppDriver identity(AppDriver d, String id, String year, String month, String day) {
        return d.tap("1001").type(id).tap("確定").tap("1002").type(year).tap("確定")
                .tap("1003").type(month).tap("確定").tap("1004").type(day).tap("確定");
    }

    /** Picks day in the booking page's date picker (step 1 by date). */
    public static AppDriver date(AppDriver d, LocalDate day) {
        return d.tap("0").date(day.toString()).tap("確定");
    }

    /** Presses the row that shows text, in the front dialog's list or else the screen's list. */
    public static AppDriver pick(AppDriver d, String text) {
        return d.item(0, row(d, text));
    }

    public static int row(AppDriver d, String text) {
        List<String> rows = rows(d);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " is not in " + rows);
    }

    /** The texts of every row of the front dialog's list, or else the screen's list. */
    public static List<String> rows(AppDriver d) {
        ListView list = d.dialog() instanceof AlertDialog ? ((AlertDialog) d.dialog()).getListView()
                : (ListView) d.activity().findViewById(R.id.base);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            StringBuilder texts = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), texts);
            rows.add(texts.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder into) {
        if (view instanceof TextView) {
            into.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Settles the app until done holds. */
    public static void await(AppDriver d, BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            d.settle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the app never answered");
        }
    }

    /** The schedule's slot of doctor on day, as the app reads it from the HIS. */
    public static BookingItem slot(AppDriver d, LocalDate day, String doctor) {
        GetClinicHourList schedule = new GetClinicHourList();
        boolean[] read = {false};
        schedule.getData(ok -> read[0] = ok);
        await(d, () -> read[0]);
        for (BookingItem item : schedule.getBookingItemListForRemind()) {
            if (item.getScheduleItem().getsDate().equals(day.toString()) && item.getDocName().equals(doctor)) {
                return item;
            }
        }
        throw new AssertionError("no slot of " + doctor + " on " + day);
    }

    /** Books slot with the app's HIS request, outside its screens; name is for a first visit. */
    public static RegBookingItem book(AppDriver d, BookingItem slot, String id, String birth, String name) {
        RegPatientItem patient = new RegPatientItem();
        patient.setIDno(id);
        patient.setBirth(birth);
        patient.setPtName(name);
        RegBookingItem[] reply = {null};
        BookingTool.booking(patient, slot.getScheduleItem(), new BookingTool.BookingToolCallback() {
            @Override
            public void bookingResult(boolean success, RegBookingItem data) {
                reply[0] = data;
            }
        });
        await(d, () -> reply[0] != null);
        return reply[0];
    }

    /** Books slot as above and keeps its reminder, as the booking page does after a booking. */
    public static void bookWithReminder(AppDriver d, BookingItem slot, String id, String birth, String name) {
        RegBookingItem booked = book(d, slot, id, birth, name);
        assertEquals(booked.getCmsg(), "0", booked.getMsgId());
        slot.setRegisterNo(booked.getdNo());
        new RemindHelper("null", d.app, "RemindPlst").remindListAdd(slot);
        d.settle();
    }

    /** The texts of the reminders whose alarms are set. */
    public static List<String> alarms(AppDriver d) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) d.app.getSystemService(Context.ALARM_SERVICE));
        List<String> texts = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            texts.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification content"));
        }
        return texts;
    }

    private BookingSteps() {
    }
}
