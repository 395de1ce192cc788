// Stand-in for Google Analytics' Tracker: logs every hit under the tag "Tracker" instead of
// sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Sends hits for one tracking id; here each hit is logged as "hit {...}" with tag "Tracker". */
public class Tracker {

    private final String mTrackingId;
    private boolean mExceptionReporting;
    private boolean mAdvertisingIdCollection;
    private boolean mAutoActivityTracking;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        mAdvertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        mAutoActivityTracking = enable;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "hit " + hit);
    }
}
