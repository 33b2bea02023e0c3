/*
 * Downloads the clinic schedule and reshapes it into the lists and lookup maps used for reminders,
 * online booking, and browsing by department and doctor. getData asks GetSchedule for schedule
 * items, processes a successful result on a new thread in successFlow, and reports the outcome
 * through Callback on the main thread. Callers should read the getters only after that callback
 * reports success, because successFlow replaces the fields only at the end of its run.
 */
package com.dradetor.mobile.library.SubFunction;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.common.AboutTimeClass;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;
import com.dradetor.mobile.library.his.request.GetSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetClinicHourList {
    private List<BookingItem> bookingItemListForRemind = new ArrayList<>();
    /**
     * Unlike the other fields, this one starts null and stays null until the first successful
     * load.
     */
    private List<BookingItem> bookingItemListForOnlineBooking;
    /**
     * Keyed by department name, then by the item's day index as a string, giving the items for
     * that department on that day.
     */
    private Map<String, Map<String, List<BookingItem>>> bookingItemByDateByDept = new HashMap<>();
    private List<String> deptList = new ArrayList<>();
    private List<String> doctorList = new ArrayList<>();

    public void getData(Callback callback) {
        GetSchedule.getData(new GetSchedule.Callback() {
            @Override
            public void result(boolean isSuccess, List<ScheduleItem> scheduleItems) {
                if (isSuccess) {
                    // read success
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            successFlow(callback, scheduleItems);
                        }
                    }).start();

                } else {
                    // read failed
                    getDataCallback(callback, false);
                }
            }
        });
    }

    /**
     * Posting to the main looper means the callback always runs on the UI thread. A null callback
     * is ignored.
     */
    private void getDataCallback(Callback callback, boolean isSuccess) {
        Handler mainHandle = new Handler(Looper.getMainLooper());
        mainHandle.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.result(isSuccess);
                }
            }
        });
    }

    /**
     * Builds everything into local collections and assigns the fields only after the loop, so the
     * earlier results stay in place until the new set is complete.
     */
    private void successFlow(Callback callback, List<ScheduleItem> scheduleItems) {
        Set<String> deptSet = new HashSet<>();
        Set<String> doctorSet = new HashSet<>();
        Map<String, Map<String, List<BookingItem>>> bookingItemByDateByDept = new HashMap<>();
        List<BookingItem> bookingItemListForRemind = new ArrayList<>();
        List<BookingItem> bookingItemListForOnlineBooking = new ArrayList<>();

        for (ScheduleItem scheduleItem : scheduleItems) {
            // Each schedule item gets a separate BookingItem for each of the three collections, so
            // changes to one entry do not affect the others.
            bookingItemListForRemind.add(new BookingItem(scheduleItem));

            BookingItem onlineBookingItem = new BookingItem(scheduleItem);
            // An item goes into the online-booking list only when it is not full and canBooking
            // returns false for its date and time.
            if (!onlineBookingItem.isFull() && !AboutTimeClass.canBooking(onlineBookingItem.getYear()
                    , onlineBookingItem.getMonth()
                    , onlineBookingItem.getDay()
                    , onlineBookingItem.getTime()
            )) {
                bookingItemListForOnlineBooking.add(onlineBookingItem);
            }

            BookingItem deptBookingItem = new BookingItem(scheduleItem);
            // Creates the inner map and list on first use, so two items of one department with day
            // index 3 end up as {dept: {"3": [first, second]}}.
            Map<String, List<BookingItem>> tempDate = bookingItemByDateByDept.get(deptBookingItem.getDeptName());
            if (tempDate == null) {
                tempDate = new HashMap<>();
            }
            List<BookingItem> bookingItemsTemp = tempDate.get(String.valueOf(deptBookingItem.getDayIndex()));
            if (bookingItemsTemp == null) {
                bookingItemsTemp = new ArrayList<>();
            }
            bookingItemsTemp.add(deptBookingItem);
            tempDate.put(String.valueOf(deptBookingItem.getDayIndex()), bookingItemsTemp);
            bookingItemByDateByDept.put(deptBookingItem.getDeptName(), tempDate);

            // The sets remove duplicate doctors and departments. Each doctor entry combines the
            // department, the name and a doctor suffix, so the same doctor in two departments
            // appears twice.
            doctorSet.add(String.format("%s %s 醫師", deptBookingItem.getDeptName(), deptBookingItem.getDocName()));
            deptSet.add(deptBookingItem.getDeptName());
        }
        this.bookingItemListForRemind = bookingItemListForRemind;
        this.bookingItemListForOnlineBooking = bookingItemListForOnlineBooking;
        this.bookingItemByDateByDept = bookingItemByDateByDept;
        // The sets have no order, so both lists are sorted to give a stable alphabetical order.
        ArrayList<String> doctorNames = new ArrayList<>(doctorSet);
        Collections.sort(doctorNames);
        this.doctorList = doctorNames;

        ArrayList<String> deptNames = new ArrayList<>(deptSet);
        Collections.sort(deptNames);
        this.deptList = deptNames;

        getDataCallback(callback, true);
    }

    public interface Callback {
        void result(boolean isSuccess);
    }

    public List<BookingItem> getBookingItemListForRemind() {
        return bookingItemListForRemind;
    }

    public List<BookingItem> getBookingItemListForOnlineBooking() {
        return bookingItemListForOnlineBooking;
    }

    public Map<String, Map<String, List<BookingItem>>> getBookingItemByDateByDept() {
        return bookingItemByDateByDept;
    }

    public List<String> getDeptList() {
        return deptList;
    }

    public List<String> getDoctorList() {
        return doctorList;
    }
}
