// Stand-in for Mixpanel: events and people properties are logged and kept in memory only, nothing is sent.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MixpanelAPI {
    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();
    private final People people = new People();
    private String distinctId;

    private MixpanelAPI() {
    }

    /** One instance per project token. */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        // Ignores the context.
        MixpanelAPI instance = instances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            instances.put(token, instance);
        }
        return instance;
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, "event " + eventName + " of " + distinctId + ": " + properties);
    }

    public People getPeople() {
        return people;
    }

    /** Forgets the identified user and their properties. */
    public void reset() {
        // Mixpanel replaces the id with a fresh random one on reset; this stub leaves it null
        // until identify.
        distinctId = null;
        people.properties.clear();
    }

    public class People {
        private final Map<String, Object> properties = new HashMap<>();

        public void identify(String distinctId) {
            MixpanelAPI.this.distinctId = distinctId;
        }

        public void set(String property, Object value) {
            properties.put(property, value);
            Log.d(TAG, "people " + distinctId + ": " + properties);
        }
    }
}
