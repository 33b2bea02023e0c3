/*
 * Downloads the hospital list from the booking server and returns it as a map keyed by hospital
 * code, delivered on the main thread. getData starts a worker thread running request. request gets
 * a token through GetToken and sends a GET whose path carries the key, token and timestamp. It
 * then parses a JSON list of HospitalInfoItem, indexes it and posts the map through
 * requestCallback.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.HISConst;
import com.dradetor.mobile.library.his.data.HospitalInfoItem;
import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GetHospitalInfo {
    public interface Callback {
        void result(boolean success, Map<String, HospitalInfoItem> data);
    }




    public static void getData (final Callback callback) {
        Thread thread = (new Thread(new Runnable() {
            @Override
            public void run() {
                request (callback);
            }
        }));
        thread.start();
    }



    private static void request (final Callback callback) {
        HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean success, String token) {
                // Null data on token failure. Later failures pass the map built below, which may
                // be empty.
                if (!success) {
                    requestCallback(callback, false, null);
                    return;
                }

                // Filled in place, so if anything after the request fails, the callback still
                // receives this map with success false.
                Map<String, HospitalInfoItem> hospitalInfoItemMap = new HashMap<>();
                boolean returnSuccess = false;
                try {
                    String requestURL = String.format(
                            Locale.TAIWAN,
                            "%s/hospitalsAPI/%s/%s/%s",
                            HISConst.BOOKING_HOST_URL,
                            hospitalReqItem.getEncKey(),
                            token,
                            hospitalReqItem.getTimestamp()
                    );
                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(requestURL);
                    Gson gson = new Gson ();
                    TaskReturn taskReturn = NetworkHelper.get(taskParams);

                    if (taskReturn.getResponseCode() == 200) {
                        String responseString = taskReturn.getResponseMessage();
                        Type listType = new TypeToken<List<HospitalInfoItem>>() {}.getType();
                        // When two entries share a code, the later one overwrites the earlier in
                        // the map. For example, two items with code H1 leave only the second.
                        List<HospitalInfoItem> hospitalInfoItems = gson.fromJson(responseString, listType);

                        // Index hospitals by their code
                        for (HospitalInfoItem hospitalInfoItem : hospitalInfoItems)
                            hospitalInfoItemMap.put(hospitalInfoItem.gethCode(), hospitalInfoItem);

                        returnSuccess = true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs on every path after the token was obtained. Success is true only when
                    // the status was 200 and both parsing and indexing finished.
                    requestCallback(callback, returnSuccess, hospitalInfoItemMap);
                }
            }
        });
    }




    private static void requestCallback (final Callback callback, final boolean success, final Map<String, HospitalInfoItem> data) {
        // A Handler on the main Looper makes the callback run on the UI thread. A null callback is
        // skipped.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.result(success, data);
            }
        });
    }
}
