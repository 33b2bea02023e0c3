/*
 * Wraps four booking-server operations: making a booking, listing a patient's bookings, cancelling
 * one, and querying a registration number. Each has the same three steps. A public method starts a
 * worker thread, a private request method gets a token through GetToken and calls the server, and
 * a private callback method posts the outcome to the main thread. Booking, cancel and number
 * queries POST a JSON map that includes Token, Key and DT, then unwrap an array embedded in a
 * quoted string. The booking list is a GET with those three values in the path. Calls share no
 * state; each builds its own HospitalReqItem and Gson.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.HISConst;
import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.his.data.RegBookingItem;
import com.dradetor.mobile.library.his.data.RegCancelBookingItem;
import com.dradetor.mobile.library.his.data.RegNoItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.data.RegQueryBookingItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class BookingTool {
    /**
     * Private, so callers cannot implement it directly; they subclass BookingToolCallback instead.
     */
    private interface Callback {
        void bookingResult(boolean success, RegBookingItem data);
        void queryBookingResult(boolean success, List<RegQueryBookingItem> data);
        void cancelBookingResult(boolean success, RegCancelBookingItem data);
        void queryRegNoResult(boolean success, RegNoItem data);
    }

    /**
     * Gives empty defaults for all four results, so a caller overrides only the one for the
     * operation it starts. Each operation's poster calls only its own result method.
     */
    public abstract static class BookingToolCallback implements Callback {
        public void bookingResult(boolean success, RegBookingItem data) {}
        public void queryBookingResult(boolean success, List<RegQueryBookingItem> data) {}
        public void cancelBookingResult(boolean success, RegCancelBookingItem data) {}
        public void queryRegNoResult(boolean success, RegNoItem data) {}
    }



    /**
     * Returns at once. The booking runs on a new thread, and the result arrives through
     * bookingResult on the main thread.
     */
    public static void booking(final RegPatientItem regPatientItem,
                               final ScheduleItem scheduleItem,
                               final BookingToolCallback callback) {
        Thread thread = (new Thread(new Runnable() {
            @Override
            public void run() {
                bookingRequest (regPatientItem, scheduleItem, callback);
            }
        }));
        thread.start();
    }






    private static void bookingRequest(final RegPatientItem regPatientItem,
                                       final ScheduleItem scheduleItem,
                                       final BookingToolCallback callback) {
        // Passed to GetToken and then read for Key and DT, so both values come from the same
        // object as the token request.
        HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean success, String token) {
                // On token failure the callback gets null, whereas a server or parse failure below
                // delivers the empty RegBookingItem.
                if (!success) {
                    bookingRequestCallback(callback, false, null);
                    return;
                }

                // This default is what the callback receives if the request fails after the token
                // was obtained.
                RegBookingItem regBookingItem = new RegBookingItem();
                boolean returnSuccess = false;
                try {
                    String requestURL = String.format(
                            Locale.TAIWAN,
                            "%s/hisregAPI",
                            HISConst.BOOKING_HOST_URL
                    );
                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(requestURL);
                    Map<String,String> params = new HashMap<>();
                    // Hospital and slot fields come from the chosen schedule, while identity and
                    // contact fields come from the patient. Hcode here is the schedule's, not the
                    // patient's.
                    params.put("Hcode", scheduleItem.getsHcode());
                    params.put("IDtype", regPatientItem.getIDtype());
                    params.put("IDno", regPatientItem.getIDno());
                    params.put("Birth", regPatientItem.getBirth());
                    params.put("VisitDate", scheduleItem.getsDate());
                    params.put("ShiftNo", scheduleItem.getsShift());
                    params.put("DeptCode", scheduleItem.getsDcode());
                    params.put("RoomCode", scheduleItem.getsRoomCode());
                    params.put("DocCode", scheduleItem.getsDocCode());
                    params.put("PtName", regPatientItem.getPtName());
                    params.put("PtSex", regPatientItem.getPtSex());
                    params.put("PtPhone", regPatientItem.getPtPhone());
                    params.put("PtMobile", regPatientItem.getPtMobile());
                    params.put("RegAddr", regPatientItem.getRegAddr());
                    params.put("ConAddr", regPatientItem.getConAddr());
                    params.put("ConName", regPatientItem.getConName());
                    params.put("ConPhone", regPatientItem.getConPhone());
                    params.put("ConRelation", regPatientItem.getConRelation());

                    // The token, key and timestamp go in the JSON body here, whereas queryBooking
                    // sends them as path segments.
                    params.put("Token", token);
                    params.put("Key", hospitalReqItem.getEncKey());
                    params.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson ();
                    // HashMap iteration order is not fixed, so the key order in the serialized
                    // body can differ between calls.
                    TaskReturn taskReturn = NetworkHelper.postJson(taskParams, gson.toJson(params));

                    if (taskReturn.getResponseCode() == 200) {
                        // The response wraps a JSON array in an escaped string; unwrap it
                        String responseString = taskReturn.getResponseMessage();
                        // Same unwrapping as the other POST calls: a quoted [{\"Seq\":1}] becomes
                        // [{"Seq":1}] once the escaped quotes are restored and the quotes around
                        // the brackets are removed.
                        responseString = responseString.replace("\\\"", "\"");
                        responseString = responseString.replace("\"[", "[");
                        responseString = responseString.replace("]\"", "]");
                        responseString = responseString.replaceAll ("\\\\\"", "'");

                        JSONArray jsonArray = new JSONArray (responseString);
                        // Only element 0 is parsed. An empty array throws, is caught below, and
                        // success stays false.
                        regBookingItem = gson.fromJson(jsonArray.getString(0), RegBookingItem.class);
                        returnSuccess = true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs whether the request succeeded, returned a non-200 status or threw.
                    bookingRequestCallback(callback, returnSuccess, regBookingItem);
                }
            }
        });
    }




    private static void bookingRequestCallback (final BookingToolCallback callback, final boolean success, final RegBookingItem data) {
        // The Handler is tied to the main Looper, so bookingResult runs on the UI thread even
        // though this is called from the worker thread. A null callback is skipped.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.bookingResult(success, data);
            }
        });
    }











    /**
     * Lists the patient's bookings on a new thread. The result arrives through queryBookingResult.
     */
    public static void queryBooking(final RegPatientItem regPatientItem,
                                    final BookingToolCallback callback) {
        Thread thread = (new Thread(new Runnable() {
            @Override
            public void run() {
                queryBookingRequest (regPatientItem, callback);
            }
        }));
        thread.start();
    }






    private static void queryBookingRequest (final RegPatientItem regPatientItem,
                                             final BookingToolCallback callback) {
        HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean success, String token) {
                if (!success) {
                    queryBookingRequestCallback(callback, false, null);
                    return;
                }

                List<RegQueryBookingItem> regQueryBookingItemList = new ArrayList<>();
                boolean returnSuccess = false;
                try {
                    // Key, token and timestamp fill three path segments, and the patient's
                    // hospital code, ID type, ID number and birth date fill the query string.
                    String requestURL = String.format(
                            Locale.TAIWAN,
                            "%s/hisregAPI/%s/%s/%s/?Hcode=%s&IDtype=%s&IDno=%s&Birth=%s",
                            HISConst.BOOKING_HOST_URL,
                            hospitalReqItem.getEncKey(),
                            token,
                            hospitalReqItem.getTimestamp(),
                            regPatientItem.getHcode(),
                            regPatientItem.getIDtype(),
                            regPatientItem.getIDno(),
                            regPatientItem.getBirth()
                    );

                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(requestURL);
                    Gson gson = new Gson ();
                    // A plain GET whose body is parsed directly as a JSON list, without the string
                    // unwrapping the POST calls use.
                    TaskReturn taskReturn = NetworkHelper.get(taskParams);

                    if (taskReturn.getResponseCode() == 200) {
                        String responseString = taskReturn.getResponseMessage();
                        // The TypeToken keeps the element type, so Gson builds RegQueryBookingItem
                        // objects.
                        Type listType = new TypeToken<List<RegQueryBookingItem>>() {}.getType();
                        regQueryBookingItemList = gson.fromJson(responseString, listType);
                        returnSuccess = true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // If a failure occurs after the token was obtained, the list passed is the
                    // empty one created above, not null.
                    queryBookingRequestCallback(callback, returnSuccess, regQueryBookingItemList);
                }
            }
        });
    }




    private static void queryBookingRequestCallback (final BookingToolCallback callback, final boolean success, final List<RegQueryBookingItem> data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.queryBookingResult(success, data);
            }
        });
    }




    /**
     * Cancels the booking described by a RegQueryBookingItem, such as one delivered through
     * queryBookingResult. The result arrives through cancelBookingResult.
     */
    public static void cancelBooking(final RegPatientItem regPatientItem,
                                     final RegQueryBookingItem regQueryBookingItem,
                                    final BookingToolCallback callback) {
        Thread thread = (new Thread(new Runnable() {
            @Override
            public void run() {
                cancelBookingRequest (regPatientItem, regQueryBookingItem, callback);
            }
        }));
        thread.start();
    }






    private static void cancelBookingRequest (final RegPatientItem regPatientItem,
                                              final RegQueryBookingItem regQueryBookingItem,
                                             final BookingToolCallback callback) {
        HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean success, String token) {
                if (!success) {
                    cancelBookingRequestCallback(callback, false, null);
                    return;
                }

                RegCancelBookingItem regCancelBookingItem = new RegCancelBookingItem();
                boolean returnSuccess = false;
                try {
                    String requestURL = String.format(
                            Locale.TAIWAN,
                            "%s/hisregAPI/del",
                            HISConst.BOOKING_HOST_URL
                    );
                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(requestURL);
                    Map<String,String> params = new HashMap<>();
                    // Hcode and VisitDate come from the booking entry being cancelled, not from
                    // the patient, so the request targets that entry's hospital and date.
                    params.put("Hcode", regQueryBookingItem.getdHcode());
                    params.put("IDtype", regPatientItem.getIDtype());
                    params.put("IDno", regPatientItem.getIDno());
                    params.put("Birth", regPatientItem.getBirth());
                    params.put("VisitDate", regQueryBookingItem.getdDate());
                    // The params map holds only strings, so the sequence value is converted with
                    // String.valueOf.
                    params.put("Seq", String.valueOf(regQueryBookingItem.getdSeq()));

                    params.put("Token", token);
                    params.put("Key", hospitalReqItem.getEncKey());
                    params.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson ();
                    TaskReturn taskReturn = NetworkHelper.postJson(taskParams, gson.toJson(params));

                    if (taskReturn.getResponseCode() == 200) {
                        // The response wraps a JSON array in an escaped string; unwrap it
                        String responseString = taskReturn.getResponseMessage();
                        responseString = responseString.replace("\\\"", "\"");
                        responseString = responseString.replace("\"[", "[");
                        responseString = responseString.replace("]\"", "]");

                        // Element 0 of the unwrapped array becomes the RegCancelBookingItem. An
                        // empty or malformed array is caught and reported as false.
                        JSONArray jsonArray = new JSONArray (responseString);
                        regCancelBookingItem = gson.fromJson(jsonArray.getString(0), RegCancelBookingItem.class);
                        returnSuccess = true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    cancelBookingRequestCallback(callback, returnSuccess, regCancelBookingItem);
                }
            }
        });
    }




    private static void cancelBookingRequestCallback (final BookingToolCallback callback, final boolean success, final RegCancelBookingItem data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.cancelBookingResult(success, data);
            }
        });
    }




    /**
     * Queries the registration number for one schedule slot. Only schedule data is sent, with no
     * patient fields.
     */
    public static void queryRegNo(final ScheduleItem scheduleItem,
                                   final BookingToolCallback callback) {
        Thread thread = (new Thread(new Runnable() {
            @Override
            public void run() {
                queryRegNoRequest (scheduleItem, callback);
            }
        }));
        thread.start();
    }






    private static void queryRegNoRequest (final ScheduleItem scheduleItem,
                                             final BookingToolCallback callback) {
        HospitalReqItem hospitalReqItem = new HospitalReqItem();
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean success, String token) {
                if (!success) {
                    queryRegNoRequestCallback(callback, false, null);
                    return;
                }

                RegNoItem regNoItem = new RegNoItem();
                boolean returnSuccess = false;
                try {
                    String requestURL = String.format(
                            Locale.TAIWAN,
                            "%s/hisregAPI/dno",
                            HISConst.BOOKING_HOST_URL
                    );
                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(requestURL);
                    Map<String,String> params = new HashMap<>();
                    // Sends the slot's hospital, date, shift, department, room and doctor codes,
                    // plus the Token, Key and DT added below.
                    params.put("Hcode", scheduleItem.getsHcode());
                    params.put("VisitDate", scheduleItem.getsDate());
                    params.put("ShiftNo", scheduleItem.getsShift());
                    params.put("DeptCode", scheduleItem.getsDcode());
                    params.put("RoomCode", scheduleItem.getsRoomCode());
                    params.put("DocCode", scheduleItem.getsDocCode());

                    params.put("Token", token);
                    params.put("Key", hospitalReqItem.getEncKey());
                    params.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson ();
                    TaskReturn taskReturn = NetworkHelper.postJson(taskParams, gson.toJson(params));

                    if (taskReturn.getResponseCode() == 200) {
                        // The response wraps a JSON array in an escaped string; unwrap it
                        String responseString = taskReturn.getResponseMessage();
                        responseString = responseString.replace("\\\"", "\"");
                        responseString = responseString.replace("\"[", "[");
                        responseString = responseString.replace("]\"", "]");

                        JSONArray jsonArray = new JSONArray (responseString);
                        // Element 0 becomes the RegNoItem. Any failure leaves the default item and
                        // success false.
                        regNoItem = gson.fromJson(jsonArray.getString(0), RegNoItem.class);
                        returnSuccess = true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    queryRegNoRequestCallback(callback, returnSuccess, regNoItem);
                }
            }
        });
    }




    /**
     * Declared with the private Callback type, which the BookingToolCallback passed in satisfies.
     * Only queryRegNoResult is called.
     */
    private static void queryRegNoRequestCallback (final Callback callback, final boolean success, final RegNoItem data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.queryRegNoResult(success, data);
            }
        });
    }


}
