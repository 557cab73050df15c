/*
 * Reads and writes one reader setting, whether animation is enabled, in a private
 * SharedPreferences file; reading returns true when the value was never stored.
 */
package com.bellezo.rusumat.android.reader;

import android.content.Context;

public class ReaderSharedPreferencesManager {
    private static final String IS_ANIMATION_ENABLED_KEY = "is_animation_enabled";
    private static final String PREFERENCES_NAME = "reader_shared_preferences";

    public static boolean isAnimationEnabled(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(IS_ANIMATION_ENABLED_KEY, true);
    }

    /**
     * commit writes synchronously, so a read right after sees the new value, at the cost of
     * blocking the calling thread.
     */
    public static void setAnimationEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(IS_ANIMATION_ENABLED_KEY, enabled)
                .commit();
    }
}
