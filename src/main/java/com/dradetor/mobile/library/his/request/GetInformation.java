/*
 * Fetches information entries from the booking server and returns them grouped by type, one entry
 * per type, on the main thread. getData starts a worker thread running request. request gets a
 * token through GetToken and issues a GET with key, token and timestamp in the path. It then
 * parses a JSON list of InformationItem and folds entries of the same type together before
 * requestCallback posts the map.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.HISConst;
import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.his.data.InformationItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GetInformation {
    public interface Callback {
        /**
         * The signature uses HashMap rather than Map, so callers receive the concrete type built
         * in request.
         */
        void result(boolean success, HashMap<String, InformationItem> data);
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
                // Null data on token failure. Later failures pass the map built below.
                if (!success) {
                    requestCallback(callback, false, null);
                    return;
                }

                HashMap<String, InformationItem> informationItemMap = new HashMap<>();
                boolean returnSuccess = false;
                try {
                    String requestURL = String.format(
                            Locale.TAIWAN,
                            "%s/informationAPI/%s/%s/%s",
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
                        // The TypeToken keeps the List<InformationItem> element type for Gson.
                        Type listType = new TypeToken<List<InformationItem>>() {}.getType();
                        List<InformationItem> informationItems = gson.fromJson(responseString, listType);

                        // Items of the same type are merged by appending their content
                        for (InformationItem informationItem : informationItems) {
                            // The type is the map key. The first entry of a type is stored as it
                            // is.
                            String type = informationItem.getiType();
                            InformationItem informationItemInside = informationItemMap.get(type);
                            if (informationItemInside != null) {
                                // Earlier content comes first. Example: entries of type T with
                                // contents a, b, c in that order give ab at the second entry and
                                // abc at the third.
                                String content = informationItemInside.getiContent() + informationItem.getiContent();
                                // The newly parsed item is changed and then replaces the stored
                                // one. As a result, the map keeps the last item of each type with
                                // all contents joined in list order.
                                informationItem.setiContent(content);
                            }
                            informationItemMap.put(type, informationItem);
                        }



                        // Set only after the whole list is folded. An exception midway leaves
                        // success false and the map partly filled.
                        returnSuccess = true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Called on every path once a token was obtained, passing whatever the map
                    // holds.
                    requestCallback(callback, returnSuccess, informationItemMap);
                }
            }
        });
    }




    private static void requestCallback (final Callback callback, final boolean success, final HashMap<String, InformationItem> data) {
        // The Handler on the main Looper delivers the map on the UI thread. A null callback is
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
