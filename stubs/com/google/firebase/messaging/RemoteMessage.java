// Stand-in for Firebase's push message: extras gcm.notification.title/body make its notification, the other extras its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            // Only these two keys stay out of the data, unlike Firebase, whose data also leaves
            // out its own gcm. and google. keys.
            if (!key.equals(TITLE) && !key.equals(BODY)) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        String title = extras.getString(TITLE);
        String body = extras.getString(BODY);
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{notification=" + notification + ", data=" + data + "}";
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "{title=" + title + ", body=" + body + "}";
        }
    }
}
