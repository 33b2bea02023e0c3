/*
 * Shows a reminder notification when an alarm set by RemindHelper opens this activity, then closes
 * at once. It reads the message from the "notification content" extra and places it in a custom
 * layout. Tapping the notification opens MainActivity.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dradetor.mobile.hospital.ArmedForceGSSD.MainActivity;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;

public class RemindNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras is null when the intent carries no extras, so this activity must be started
        // with the message extra.
        Bundle bundle = getIntent().getExtras();
        String notificationString = bundle.getString("notification content");
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        int pendingFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags = PendingIntent.FLAG_MUTABLE;
            pendingIntent = PendingIntent.getActivity(this, 0, i, pendingFlags);
        } else {
            pendingFlags = PendingIntent.FLAG_ONE_SHOT;
            pendingIntent = PendingIntent.getActivity(this, 0, i, pendingFlags);
        }
        int icon = R.mipmap.ic_launcher;
        // From Android 8 a notification is shown only on a channel, the one push notices use.
        String channelId = getString(R.string.default_notification_channel_id);
        Notification notification = new NotificationCompat.Builder(this, channelId).setSmallIcon(icon)
                .setTicker(notificationString).setWhen(System.currentTimeMillis()).build();


        // Default sound and vibration are added to the built notification's defaults field.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        mContentView.setTextViewText(androidx.loader.R.id.text, notificationString);
        notification.contentView = mContentView;

        notification.contentIntent = pendingIntent;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing ID does not add another channel, so this runs
            // on every reminder.
            NotificationChannel channel = new NotificationChannel(channelId, "提醒訊息", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        // With the fixed ID 10, a new reminder replaces one still showing.
        notificationManager.notify(10, notification);
        // The activity finishes right after posting and sets no layout, so nothing is drawn.
        finish();
        super.onCreate(savedInstanceState);

    }
}
