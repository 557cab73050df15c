/*
 * Sends analytics hits through the application's default tracker: screen methods set the tracker's
 * screen name and send a screen view, action methods send events with a fixed category and action
 * and an optional label, and trackComicsPurchased sends a transaction followed by its single item.
 * One instance is kept in a static field and handed out by getInstance, which builds a new one
 * whenever it is given a different application object.
 */
package com.bellezo.rusumat.android.analytics;

import com.bellezo.rusumat.android.MainApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics wrapper over the application's default tracker: screens are sent as screen
 * views, user actions as events, purchases as e-commerce transactions.
 */
public class GAManager {

    /**
     * Shared by every caller of getInstance; replaced, not reused, when a different application is
     * passed.
     */
    private static GAManager instance;

    private final MainApplication application;

    private GAManager(MainApplication application) {
        this.application = application;
    }

    public static synchronized GAManager getInstance(MainApplication application) {
        // synchronized, so concurrent first calls still leave one instance; a call with another
        // application replaces the instance for all later calls.
        if (instance == null || instance.application != application) {
            instance = new GAManager(application);
        }
        return instance;
    }

    /**
     * Ties the following hits to the server's analytics id.
     */
    public void registerUser(String analyticsId) {
        // &uid is the tracker's user-id field; set on the tracker, it rides along with every later
        // hit.
        application.getDefaultTracker().set("&uid", analyticsId);
    }

    public void trackComicsSearched(String query) {
        event("Comics", "Searched", query);
    }

    public void trackTopFreeViewed() {
        screen("Top free");
    }

    public void trackNewComicsViewed() {
        screen("New comics");
    }

    public void trackBestsellersViewed() {
        screen("Bestsellers");
    }

    public void trackGoogleSignUp() {
        event("Account", "Signed up", "Google");
    }

    public void trackFacebookSignUp() {
        event("Account", "Signed up", "Facebook");
    }

    public void trackLoggedIn() {
        // Logged-in events carry no label, unlike sign-ups, whose label names the provider.
        event("Account", "Logged in", null);
    }

    public void trackServerNotificationSent() {
        event("Notifications", "Server notification sent", null);
    }

    public void trackEmailFeedbackSent() {
        event("Feedback", "Email feedback sent", null);
    }

    public void trackStoreViewed() {
        screen("Store");
    }

    public void trackComicsCategoryViewed(String category) {
        event("Store", "Category viewed", category);
    }

    public void trackMyComicsViewed() {
        screen("My comics");
    }

    public void trackGetStartedScreen() {
        screen("Get started");
    }

    public void trackSignUpScreen() {
        screen("Sign up");
    }

    public void trackAppRated() {
        event("App", "Rated", null);
    }

    public void trackComicsShared(String network) {
        event("Invite", "Shared", network);
    }

    public void trackComicsSharedViaSMS() {
        // Ends up as category Invite, action Shared, label SMS.
        trackComicsShared("SMS");
    }

    public void trackComicsSharedViaEmail() {
        trackComicsShared("Email");
    }

    public void trackComicsViewed(String title) {
        event("Comics", "Viewed", title);
    }

    public void trackPurchasedComicsName(String title) {
        event("Comics", "Purchased", title);
    }

    /**
     * One transaction with one item: the order, the comic's SKU and title, and the given code as
     * the item's category.
     */
    public void trackComicsPurchased(String code, String sku, String title, Double price, String orderId) {
        Tracker tracker = application.getDefaultTracker();
        // Both hits carry orderId, which ties the item to its transaction; revenue equals the item
        // price because quantity is always 1.
        tracker.send(new HitBuilders.TransactionBuilder()
                .setTransactionId(orderId)
                .setRevenue(price)
                .build());
        tracker.send(new HitBuilders.ItemBuilder()
                .setTransactionId(orderId)
                .setName(title)
                .setSku(sku)
                .setCategory(code)
                .setPrice(price)
                .setQuantity(1)
                .build());
    }

    private void screen(String name) {
        Tracker tracker = application.getDefaultTracker();
        // The screen name stays set on the tracker, so later events also carry it until the next
        // screen call.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void event(String category, String action, String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);
        // A null label is left off the event rather than sent empty.
        if (label != null) {
            builder.setLabel(label);
        }
        application.getDefaultTracker().send(builder.build());
    }
}
