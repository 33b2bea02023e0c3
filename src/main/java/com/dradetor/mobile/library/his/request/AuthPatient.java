/*
 * Verifies a patient's identity against the booking server and delivers the parsed result on the
 * main thread. auth starts a worker thread that calls request. request first gets a token through
 * GetToken, then posts the patient's hospital code, ID type, ID number and birth date as JSON,
 * together with the token and the key and timestamp of a new HospitalReqItem. Every outcome,
 * including token failure, ends in requestCallback, which runs the caller's Callback on the UI
 * thread.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.HISConst;
import com.dradetor.mobile.library.his.data.AuthPatientItem;
import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class AuthPatient {
    public interface Callback {
        void result(boolean success, AuthPatientItem data);
    }




    /**
     * Returns at once and starts a new thread on every call, so concurrent calls each run their
     * own request.
     */
    public static void auth (final RegPatientItem regPatientItem, final Callback callback) {
        Thread thread = (new Thread(new Runnable() {
            @Override
            public void run() {
                request (regPatientItem, callback);
            }
        }));
        thread.start();
    }



    private static void request (final RegPatientItem regPatientItem, final Callback callback) {
        // The same HospitalReqItem is handed to GetToken and later supplies the Key and DT fields,
        // so the token, key and timestamp sent together come from one object.
        HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean success, String token) {
                // A token failure reports false with null data. Later failures instead report
                // false with the empty AuthPatientItem created below.
                if (!success) {
                    requestCallback(callback, false, null);
                    return;
                }

                AuthPatientItem authPatientItem = new AuthPatientItem();
                boolean returnSuccess = false;
                try {
                    String requestURL = String.format(
                            Locale.TAIWAN,
                            "%s/hisauthAPI",
                            HISConst.BOOKING_HOST_URL
                    );
                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(requestURL);
                    Map<String,String> params = new HashMap<>();
                    params.put("Hcode", regPatientItem.getHcode());
                    params.put("IDtype", regPatientItem.getIDtype());
                    params.put("IDno", regPatientItem.getIDno());
                    params.put("Birth", regPatientItem.getBirth());

                    params.put("Token", token);
                    params.put("Key", hospitalReqItem.getEncKey());
                    params.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson ();
                    TaskReturn taskReturn = NetworkHelper.postJson(taskParams, gson.toJson(params));

                    if (taskReturn.getResponseCode() == 200) {
                        // The response wraps a JSON array in an escaped string; unwrap it
                        String responseString = taskReturn.getResponseMessage();
                        // Example: a quoted body holding [{\"x\":1}] first becomes [{"x":1}] still
                        // inside quotes, then the quote before [ and the one after ] are dropped,
                        // leaving a bare array for JSONArray.
                        responseString = responseString.replace("\\\"", "\"");
                        responseString = responseString.replace("\"[", "[");
                        responseString = responseString.replace("]\"", "]");

                        JSONArray jsonArray = new JSONArray (responseString);
                        // Only element 0 is read. An empty array throws here, the exception is
                        // caught, and the callback gets false.
                        authPatientItem = gson.fromJson(jsonArray.getString(0), AuthPatientItem.class);
                        returnSuccess = true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs on every path after a token was obtained. Any status other than 200, or
                    // any parse error, leaves success false.
                    requestCallback(callback, returnSuccess, authPatientItem);
                }
            }
        });
    }





    private static void requestCallback (final Callback callback, final boolean success, final AuthPatientItem data) {
        // The Handler is bound to the main Looper, so the result posted from the worker thread
        // runs on the UI thread. A null callback is skipped.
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
