// Stand-in for a Google Analytics tracker: each hit, with the tracker's fields, is logged and kept in memory only.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.d("GAv4", "Would have sent hit: " + sent);
    }
}
