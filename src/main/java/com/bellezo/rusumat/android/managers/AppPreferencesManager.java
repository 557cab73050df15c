/*
 * Reads and writes app-wide flags and small values in SharedPreferences through one eagerly
 * created singleton that holds no state of its own. Most values live in a private file named after
 * the class, with keys prefixed by that name. The personalized-ad setting comes from a separate
 * file. The referral token and book id use unprefixed keys in the main file, read through
 * MainApplication's instance rather than a passed context. Writes use apply, so the in-memory
 * value changes at once and the disk write happens in the background.
 */
package com.bellezo.rusumat.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellezo.rusumat.android.MainApplication;

public class AppPreferencesManager {

    private static final String PREFERENCES_NAME = "com.bellezo.rusumat.android.managers.AppPreferencesManager";
    private static final String IS_FIRST_RUN_KEY = PREFERENCES_NAME + ".IS_FIRST_RUN_KEY";
    private static final String PAYMENT_METHOD_KEY = PREFERENCES_NAME + ".PAYMENT_METHOD_KEY";
    private static final String PERSONALIZE_AD_SHAREDPREF_NAME = "rusumat.personalize.ad";
    private static final String PERSONALIZE_AD_SHAREDPREF_KEY = "PERSONALIZE_AD_EXPERIENCE";
    private static final String RATE_APP_KEY = PREFERENCES_NAME + ".RATE_APP_KEY";
    private static final String REFERRAL_TOKEN = "referral_token";
    private static final String BOOK_ID = "book_id";
    private static final String SKIP_REGISTRATION_KEY = PREFERENCES_NAME + ".SKIP_REGISTRATION_KEY";

    private static AppPreferencesManager sInstance = new AppPreferencesManager();

    private AppPreferencesManager() {

    }

    public static AppPreferencesManager getInstance() {
        return sInstance;
    }

    public boolean isFirstRun(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Any stored string means the first run is over, and the value itself is never checked.
        // isFirstRun therefore stays true until firstRun is called.
        return preferences.getString(IS_FIRST_RUN_KEY, null) == null;
    }

    public void firstRun(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(IS_FIRST_RUN_KEY, IS_FIRST_RUN_KEY).apply();
    }

    public int getDefaultPaymentMethod(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // -1 is returned when no method has been saved.
        return preferences.getInt(PAYMENT_METHOD_KEY, -1);
    }

    public void setDefaultPaymentMethod(Context context, int paymentMethod) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(PAYMENT_METHOD_KEY, paymentMethod).apply();
    }

    public boolean getPersonalizedAdPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PERSONALIZE_AD_SHAREDPREF_NAME, Context.MODE_PRIVATE);

        // The int defaults to 2, and only a stored 1 means personalised ads are allowed; unset, 0
        // and 2 all give false.
        return (preferences.getInt(PERSONALIZE_AD_SHAREDPREF_KEY, 2) == 1);
    }

    public boolean getAppRated(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(RATE_APP_KEY,false);
    }

    /**
     * Only ever writes true, so once rated, getAppRated keeps returning true for this preferences
     * file.
     */
    public void setAppRated(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(RATE_APP_KEY, true).apply();
    }

    public boolean isSkipRegistration(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(SKIP_REGISTRATION_KEY, false);
    }

    public void setSkipRegistration(Context context, boolean skipRegistration) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(SKIP_REGISTRATION_KEY, skipRegistration).apply();
    }

    public void setReferralToken(String referralToken) {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Passing null removes the key, after which getReferralToken returns null again.
        preferences.edit().putString(REFERRAL_TOKEN, referralToken).apply();
    }

    public String getReferralToken() {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getString(REFERRAL_TOKEN, null);
    }

    public void setBookId(String bookId) {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Shares the main file with the other keys but uses the short key book_id; getBookId
        // returns null until a value is set.
        preferences.edit().putString(BOOK_ID, bookId).apply();
    }

    public String getBookId() {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getString(BOOK_ID, null);
    }
}
