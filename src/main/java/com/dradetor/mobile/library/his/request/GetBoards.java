/*
 * Fetches the board list from the booking server and hands it to a Callback on the main thread.
 * getData starts a worker thread that runs request. request gets a token through GetToken and
 * builds a GET URL carrying the key, token and timestamp of one HospitalReqItem as path segments.
 * It then parses the reply as a JSON list of BoardItem and posts it through requestCallback.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.HISConst;
import com.dradetor.mobile.library.his.data.BoardItem;
import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetBoards {
    public interface Callback {
        void result(boolean success, List<BoardItem> data);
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


    /**
     * Public, unlike the other steps, so it can be called without getData. Called that way, it
     * starts no thread of its own.
     */
    public static void request (final Callback callback) {
        HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean success, String token) {
                // Token failure yields null data. Any later failure yields the empty list created
                // below.
                if (!success) {
                    requestCallback(callback, false, null);
                    return;
                }

                List<BoardItem> boardItemList = new ArrayList<>();
                boolean returnSuccess = false;
                try {
                    // The path has the form host/boardsAPI/key/token/timestamp, with the three
                    // values taken in that order.
                    String requestURL = String.format(
                            Locale.TAIWAN,
                            "%s/boardsAPI/%s/%s/%s",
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
                        // The anonymous TypeToken subclass captures List<BoardItem>, so Gson
                        // creates BoardItem elements.
                        Type listType = new TypeToken<List<BoardItem>>() {}.getType();
                        boardItemList = gson.fromJson(responseString, listType);
                        returnSuccess = true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Called on success, on a non-200 status and on exceptions alike, so the
                    // caller always gets a result once a token was obtained.
                    requestCallback(callback, returnSuccess, boardItemList);
                }
            }
        });
    }




    private static void requestCallback (final Callback callback, final boolean success, final List<BoardItem> data) {
        // Posting through a main-Looper Handler moves the call onto the UI thread. A null callback
        // is ignored.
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
