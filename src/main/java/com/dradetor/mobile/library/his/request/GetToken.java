/*
 * Fetches a dynamic token for a HospitalReqItem on a new thread. request GETs the TokenAPI address
 * built from the item's key and unwraps the reply into a JSON array. It parses the array's first
 * element into a HISTokenItem and passes the item's start time, reduced to bare digits, to
 * reqItem.refresh. It then hands the token to the callback on that same worker thread, not the
 * main thread.
 */
package com.dradetor.mobile.library.his.request;

import com.dradetor.mobile.library.his.HISConst;
import com.dradetor.mobile.library.his.data.HISTokenItem;
import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;

import java.util.Locale;

import org.json.JSONArray;

public class GetToken {
    public static interface Callback {
        void result(boolean successful, String resultData);
    }

    public static void getData(final HospitalReqItem reqItem, final Callback callback) {
        new Thread( new Runnable() {
            @Override
            public void run() {
                request(reqItem, callback);
            }
        }).start();
    }

    private static void request(HospitalReqItem reqItem, Callback callback) {
        boolean result = false;
        HISTokenItem tokenItem = new HISTokenItem();

        try {
            String address = String.format(Locale.TAIWAN, "%s/TokenAPI/%s", HISConst.BOOKING_HOST_URL, reqItem.getKey());
            TaskParams params = new TaskParams();
            params.setUrlString(address);

            Gson gson = new Gson();
            TaskReturn taskReturn = NetworkHelper.get(params);
            if(taskReturn.getResponseCode() == 200){
                // The reply is a JSON string holding an escaped array. Unescaping quotes and
                // dropping the quotes around the brackets turns a body "[{\"k\":1}]", outer quotes
                // included, into [{"k":1}].
                String responseString = taskReturn.getResponseMessage().replace("\\\"", "\"").replace("\"[", "[").replace("]\"", "]");
                // getString on an object element returns that object's JSON text, which Gson then
                // parses.
                String tokenJson = new JSONArray(responseString).getString(0);
                tokenItem = gson.fromJson(tokenJson, HISTokenItem.class);
                // Upper-casing before removing "T" also strips a lowercase separator, so
                // YYYY-MM-DDThh:mm:ss becomes YYYYMMDDhhmmss.
                reqItem.refresh(tokenItem.getStartTime().toUpperCase().replace("-", "").replace("T", "").replace(":", ""));
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(callback != null) {
                // The callback runs on this worker thread, after refresh has updated reqItem. On
                // failure the token passed is whatever HISTokenItem holds by default, or empty when
                // the server's item was null.
                callback.result(result, tokenItem == null ? "" : tokenItem.getDynamicToken());
            }
        }
    }
}
