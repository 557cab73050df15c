/*
 * Sends the app's analytics to Mixpanel through one MixpanelAPI held by a lazily built singleton.
 * Each public method maps one user action to a fixed event name and at most two properties, and
 * passes them to the private track, which packs the name/value pairs into a JSONObject. The
 * sign-up and log-in methods identify the people profile with the analytics id before sending
 * their event. trackUserData sets only profile properties and sends no event.
 */
package com.bellezo.rusumat.android.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Mixpanel wrapper: one event per user action, the user identified by the server's analytics id.
 */
public class MixpanelManager {

    private static final String TOKEN = "YOUR_MIXPANEL_TOKEN";

    private static MixpanelManager instance;

    private final MixpanelAPI mixpanel;

    private MixpanelManager(Context context) {
        // The application context is kept instead of the caller's, so an Activity passed on the
        // first call is not held for the life of the singleton.
        mixpanel = MixpanelAPI.getInstance(context.getApplicationContext(), TOKEN);
    }

    /**
     * Synchronized so that two first calls cannot build two instances. The context matters only on
     * the first call; later calls return the existing instance whatever they pass.
     */
    public static synchronized MixpanelManager getSharedInstance(Context context) {
        if (instance == null) {
            instance = new MixpanelManager(context);
        }
        return instance;
    }

    public void trackComicsSearched(String query) {
        track("Comics searched", "query", query);
    }

    public void trackGoogleSignUp(String analyticsId) {
        // Identification comes first, so the profile id is already set when the event goes out.
        mixpanel.getPeople().identify(analyticsId);
        track("Signed up", "network", "Google");
    }

    public void trackFacebookSignUp(String analyticsId) {
        mixpanel.getPeople().identify(analyticsId);
        track("Signed up", "network", "Facebook");
    }

    public void trackLogIn(String analyticsId) {
        mixpanel.getPeople().identify(analyticsId);
        track("Logged in");
    }

    public void trackUserData(String email, String registrationDate, String birthDate) {
        // "$email" is the $-prefixed name Mixpanel reserves for a profile's email. The two dates
        // go in as the strings given and are not parsed.
        mixpanel.getPeople().set("$email", email);
        mixpanel.getPeople().set("Registration date", registrationDate);
        mixpanel.getPeople().set("Birth date", birthDate);
    }

    public void trackApplicationInstalled() {
        // The installed and opened events each use one name for both cases. Only the "organic"
        // property tells them apart: false here, true in the Organic variants.
        track("Application installed", "organic", false);
    }

    public void trackApplicationOpened() {
        track("Application opened", "organic", false);
    }

    public void trackApplicationOrganicInstalled() {
        track("Application installed", "organic", true);
    }

    public void trackApplicationOrganicOpened() {
        track("Application opened", "organic", true);
    }

    public void trackServerNotificationSent() {
        track("Server notification sent");
    }

    public void trackEmailFeedback() {
        track("Email feedback sent");
    }

    /**
     * Forgets the user, on log out.
     */
    public void reset() {
        mixpanel.reset();
    }

    public void trackGetStartedScreenViewed() {
        track("Get started screen viewed");
    }

    public void trackSignUpScreenViewed() {
        track("Sign up screen viewed");
    }

    public void trackAppRatingShown() {
        track("App rating shown");
    }

    public void trackComicsShared(String network) {
        track("Comics shared", "network", network);
    }

    public void trackComicsSharedViaSMS() {
        trackComicsShared("SMS");
    }

    public void trackComicsSharedViaEmail() {
        trackComicsShared("Email");
    }

    public void trackComicsViewed(String title) {
        track("Comics viewed", "title", title);
    }

    public void trackComicoins(Double price, String title) {
        track("Comicoins purchased", "title", title, "price", price);
    }

    public void trackComicsPreviewed(String title) {
        track("Comics previewed", "title", title);
    }

    public void trackComicsPurchased(Double price, String title, String eventName) {
        // The caller picks the event name, unlike trackComicoins, whose name is fixed. Both attach
        // title and price.
        track(eventName, "title", title, "price", price);
    }

    /**
     * Sends the event with its properties, given as name, value, name, value...
     */
    private void track(String eventName, Object... properties) {
        // properties must alternate a String name and a value. An odd count makes properties[i +
        // 1] run past the end and throw, a non-String name fails the cast, and a repeated name
        // keeps its last value. With ("title", "X", "price", 1.5) the map is {title=X, price=1.5}.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            map.put((String) properties[i], properties[i + 1]);
        }
        mixpanel.track(eventName, new JSONObject(map));
    }
}
