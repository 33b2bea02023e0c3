/*
 * Fetches the schedule list in two network steps and reports the result on the main thread.
 * getData starts a thread that calls request. request creates one HospitalReqItem and passes it to
 * GetToken, whose callback runs on GetToken's worker thread after refresh has been called on that
 * item. The callback builds the schedules URL from the item and the token, fetches it with
 * NetworkHelper.get, and keeps entries whose sDC is "n" or "N". Both outcomes of the token step
 * end in requestCallback.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.HISConst;
import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetSchedule {
    public static interface Callback {
        void result(boolean successful, List<ScheduleItem> resultData);
    }

    public static void getData(Callback callback) {
        new Thread( new Runnable() {
            @Override
            public void run() {
                request(callback);
            }
        }).start();
    }
    public static void request(Callback callback) {
        final HospitalReqItem reqItem = new HospitalReqItem();
        GetToken.getData(reqItem, new GetToken.Callback() {
            @Override
            public void result(boolean successful, String token) {

                if(!successful) {
                    // A token failure reports a null list, not an empty one, so callers must check
                    // successful before touching the list.
                    requestCallback(callback, false, null);
                    return;
                }
                // With these defaults, a non-200 reply or any exception reports false with the
                // list built so far, usually empty. A throw midway through the loop leaves earlier
                // matches in it.
                boolean returnSuccess = false;
                List<ScheduleItem> listItems = new ArrayList<>();
                try {
                    String address = String.format(Locale.TAIWAN, "%s/schedulesAPI/%s/%s/%s", HISConst.BOOKING_HOST_URL, reqItem.getEncKey(), token, reqItem.getTimestamp());
                    TaskParams params = new TaskParams();
                    params.setUrlString(address);

                    Gson gson = new Gson();
                    TaskReturn taskReturn = NetworkHelper.get(params);
                    if(taskReturn.getResponseCode() == 200){
                        Type type = new TypeToken<List<ScheduleItem>>() {}.getType();
                        List<ScheduleItem> scheduleItems = gson.fromJson(taskReturn.getResponseMessage(), type);

                        for(ScheduleItem item : scheduleItems){
                            // Upper-casing lets "n" match too. An item whose sDC is null throws
                            // here, and the whole call reports false.
                            if(item.getsDC().toUpperCase().equals("N")){
                                listItems.add(item);
                            }
                        }

                        returnSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    requestCallback(callback, returnSuccess, listItems);
                }
            }
        });
    }

    /**
     * Posting through a Handler on the main looper moves delivery to the UI thread. A null
     * callback is dropped.
     */
    private static void requestCallback(final Callback callback, final boolean successful, final List<ScheduleItem> resultData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) { callback.result(successful, resultData); }
            }
        });
    }
}
