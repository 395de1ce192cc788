// Stand-in for Google Analytics' GoogleAnalytics: hands out Trackers; nothing is dispatched.
package com.google.android.gms.analytics;

import android.content.Context;

/** The analytics singleton. */
public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Seconds between dispatches of stored hits; nothing is dispatched here. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * The tracking id is ignored here, unlike the real tracker.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
