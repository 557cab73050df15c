package com.bellezo.rusumat.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellezo.rusumat.android.MainApplication;

/**
 * Keeps the app's session token and the Google id token in SharedPreferences, so a session survives
 * restarts. Nothing is cached in fields: every call reads or writes the preferences.
 */
public class SessionManager {

    private static final String PREFERENCES_NAME = "com.bellezo.rusumat.android.managers.SessionManager";
    private static final String SESSION_KEY = PREFERENCES_NAME + ".SESSION_KEY";
    private static final String GOOGLE_TOKEN_KEY = PREFERENCES_NAME + ".GOOGLE_TOKEN_KEY";

    /**
     * Null when there is no session.
     */
    public static String getSession() {
        return getPreferences(MainApplication.getInstance()).getString(SESSION_KEY, null);
    }

    /**
     * A null session removes the stored one.
     */
    public static void setSession(String session) {
        getPreferences(MainApplication.getInstance()).edit().putString(SESSION_KEY, session).apply();
    }

    /**
     * Forgets the session and the Google id token that came with it.
     */
    public static void clearSession(Context context) {
        getPreferences(context).edit().remove(SESSION_KEY).remove(GOOGLE_TOKEN_KEY).apply();
    }

    public static void setGoogleToken(Context context, String idToken) {
        getPreferences(context).edit().putString(GOOGLE_TOKEN_KEY, idToken).apply();
    }

    /**
     * Stored where AppPreferencesManager keeps it, so sign-up sends the token a link brought.
     */
    public static void saveReferralToken(Context context, String referralToken) {
        AppPreferencesManager.getInstance().setReferralToken(referralToken);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
