/*
 * Firebase messaging service that obtains the device push token, registers it with a push server,
 * and turns incoming data messages into system notifications. The token arrives either from
 * logToken, which the Context constructor calls, or from onNewToken when Firebase refreshes it.
 * Both paths pass it to register, which posts the token with fixed name and type values through
 * PostTokenToServer. onMessageReceived handles only data payloads, optionally saving the latest
 * titled message to preferences before sendNotification shows it.
 */
package com.dradetor.mobile.library.SubFunction;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradetor.mobile.hospital.ArmedForceGSSD.MainActivity;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FCMHelper extends FirebaseMessagingService {
    private static final String TAG = "FCMHelper";
    /**
     * Last token received by this instance, null until one of the token callbacks runs.
     */
    private String deviceToken;
    /**
     * The system creates the service through this no-argument constructor; the Context constructor
     * is for app code that wants the token fetched at once.
     */
    public FCMHelper(){}

    public FCMHelper(Context context) {
        logToken(context);

    }

    public void logToken(final Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        deviceToken = token;
                        // Only the logToken path saves the token to the "RemindPlst" preferences,
                        // and only when a context was given; onNewToken registers it without
                        // saving.
                        if (deviceToken != null) {
                            if (context != null) {
                                context.getSharedPreferences("RemindPlst", MODE_PRIVATE).edit()
                                        .putString("token", deviceToken).apply();
                            }
                            register(deviceToken);
                            Log.d("token", deviceToken);
                        }
                    }
                });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "Refreshed token: " + token);
        deviceToken = token;
        register(deviceToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map are ignored, so a notification-only payload shows
        // nothing here.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            SharedPerferenceHelper sHelper = new SharedPerferenceHelper(this, "UserInfo.ini");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
            String dateString = simpleDateFormat.format(new Date());

            String message = remoteMessage.getData().get("message");
            String title = remoteMessage.getData().get("title");
            // A titled message is saved as "date#message#title" under "notification", replacing
            // the previous one, and the notification shows the title. Untitled messages are shown
            // but not saved.
            if (title != null) {
                sHelper.saveItTo("notification", dateString + "#" + message + "#" + title);
                sendNotification(title);
            } else {
                sendNotification(message);
            }
        }

    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Android 12 and later require an explicit mutability flag on a PendingIntent, so that
        // branch uses FLAG_MUTABLE and older versions use FLAG_ONE_SHOT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // DEFAULT_ALL is set after the custom vibration and sound and also includes the default
        // vibration and sound.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle("提醒您")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "提醒訊息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }

        // A fixed notification id of 0 makes each new message replace the one already shown.
        notificationManager.notify(0, notificationBuilder.build());
    }



    /**
     * Every registration sends the same name and type, so the server can tell which app the token
     * belongs to.
     */
    public void register(String token) {
        HashMap<String, String> map = new HashMap<>();
        // 此參數為firebase裝置辨識憑證碼
        map.put("token", token);
        // 此參數為唯一識別碼
        map.put("name", "afgs");
        // 此參數為指定APP
        map.put("type", "3");

        new PostTokenToServer().execute(map);
    }

    public void nslog(String message) {
        if (message != null)
            Log.d(getClass().getSimpleName(), message);
    }

    private class PostTokenToServer extends AsyncTask<HashMap<String, String>, Void, Void> {
        @Override
        protected Void doInBackground(HashMap<String, String>... hashMaps) {
            // Only the first map passed to execute is used.
            HashMap<String, String> param = hashMaps[0];
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("http://push.example:11905/APNSupporter/GetToken");
            taskParams.setTag(101);
            taskParams.setParams(param);
            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                // Any status other than 200, or any exception, is only logged, and the token is
                // not retried.
                if (taskReturn.getResponseCode() == 200) {
                    nslog(taskReturn.getResponseMessage());
                } else {
                    nslog("token register false");
                }
            } catch (Exception exception) {
                nslog("token register false " + exception.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
