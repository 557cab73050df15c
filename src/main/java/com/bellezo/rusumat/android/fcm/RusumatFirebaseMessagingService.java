package com.bellezo.rusumat.android.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.analytics.GAManager;
import com.bellezo.rusumat.android.analytics.MixpanelManager;

public class RusumatFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "RusumatFMService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "onMessageReceived" + remoteMessage);

        // Only notification payloads are shown. Data-only messages are logged and otherwise
        // ignored.
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // FCM calls this for notification payloads while the app is in the foreground. A
        // NullPointerException in any step is logged, and the steps after it are skipped.
        if(notification != null) {
            try {
                NotificationsManager.showNotification(MainApplication.getInstance(), notification.getBody());
                GAManager.getInstance(MainApplication.getInstance()).trackServerNotificationSent();
                MixpanelManager.getSharedInstance(MainApplication.getInstance()).trackServerNotificationSent();
            } catch (NullPointerException exception) {
                Log.e(TAG, "onMessageReceived", exception);
            }
        }
    }
}
