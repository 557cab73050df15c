// Stand-in for Google Analytics: trackers keep their hits in memory and send nothing out of the process.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    /** Nothing is dispatched, so the period is not used. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
