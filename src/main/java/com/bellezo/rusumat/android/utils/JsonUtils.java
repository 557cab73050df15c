/*
 * Reads a JSON field as the caller's type, returning null with a printed trace when the key is
 * absent.
 */
package com.bellezo.rusumat.android.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {

    }

    public static <T> T getOrNull(JSONObject obj, String name) {
        T value = null;
        try {
            // The cast is unchecked, so a type mismatch fails at the caller's assignment.
            value = (T) obj.get(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
