/*
 * Posts a notification that shows the given message under the app name and opens
 * SplashScreenActivity when tapped. On Android O and above it first registers the channel that the
 * notification is posted to.
 */
package com.bellezo.rusumat.android.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.splash.SplashScreenActivity;

public class NotificationsManager {

    public static void showNotification(Context context, String message) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        // With these flags, a SplashScreenActivity already on top of its task is reused instead of
        // a second copy being started, and activities above an existing one are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // update its intent in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration pattern is in milliseconds and starts with a delay: wait 1 s, vibrate 1 s,
        // pause 1 s, vibrate 1 s, pause 1 s. On Android O and above the channel's settings take
        // over from the priority, sound and vibration set here.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default_channel_id")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.notification_small_icon)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels(notificationManager);
        }
        // The notification id is fixed at 0, so each new notification replaces the one still
        // shown.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private static void setupChannels(NotificationManager notificationManager){
        CharSequence adminChannelName = "Notification channel name";
        String adminChannelDescription = "Notification channel description";

        // The id must equal the one given to the builder, or on Android O and above the
        // notification is not shown.
        NotificationChannel adminChannel = new NotificationChannel("default_channel_id", adminChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
