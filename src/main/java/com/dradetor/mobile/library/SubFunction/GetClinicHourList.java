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
    private List<BookingItem> bookingItemListForOnlineBooking;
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

    private void getDataCallback(Callback callback, boolean b) {
        Handler mainHandle = new Handler(Looper.getMainLooper());
        mainHandle.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.result(b);
                }
            }
        });
    }

    private void successFlow(Callback callback, List<ScheduleItem> scheduleItems) {
        Set<String> deptSet = new HashSet<>();
        Set<String> doctorSet = new HashSet<>();
        Map<String, Map<String, List<BookingItem>>> bookingItemByDateByDept = new HashMap<>();
        List<BookingItem> bookingItemListForRemind = new ArrayList<>();
        List<BookingItem> bookingItemListForOnlineBooking = new ArrayList<>();

        for (ScheduleItem scheduleItem : scheduleItems) {
            bookingItemListForRemind.add(new BookingItem(scheduleItem));

            BookingItem bookingItem3 = new BookingItem(scheduleItem);
            if (!bookingItem3.isFull() && !AboutTimeClass.canBooking(bookingItem3.getYear()
                    , bookingItem3.getMonth()
                    , bookingItem3.getDay()
                    , bookingItem3.getTime()
            )) {
                bookingItemListForOnlineBooking.add(bookingItem3);
            }

            BookingItem bookingItem2 = new BookingItem(scheduleItem);
            Map<String, List<BookingItem>> tempDate = bookingItemByDateByDept.get(bookingItem2.getDeptName());
            if (tempDate == null) {
                tempDate = new HashMap<>();
            }
            List<BookingItem> bookingItemsTemp = tempDate.get(String.valueOf(bookingItem2.getDayIndex()));
            if (bookingItemsTemp == null) {
                bookingItemsTemp = new ArrayList<>();
            }
            bookingItemsTemp.add(bookingItem2);
            tempDate.put(String.valueOf(bookingItem2.getDayIndex()), bookingItemsTemp);
            bookingItemByDateByDept.put(bookingItem2.getDeptName(), tempDate);

            doctorSet.add(String.format("%s %s 醫師", bookingItem2.getDeptName(), bookingItem2.getDocName()));
            deptSet.add(bookingItem2.getDeptName());
        }
        this.bookingItemListForRemind = bookingItemListForRemind;
        this.bookingItemListForOnlineBooking = bookingItemListForOnlineBooking;
        this.bookingItemByDateByDept = bookingItemByDateByDept;
        ArrayList<String> list = new ArrayList<>(doctorSet);
        Collections.sort(list);
        this.doctorList = list;

        ArrayList<String> list2 = new ArrayList<>(deptSet);
        Collections.sort(list2);
        this.deptList = list2;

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
