// Stand-in for Google Analytics' Tracker: logs every hit under the tag "Tracker" instead of
// sending it; the enable switches change nothing here.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Sends hits; here each hit is logged as "hit {...}" with tag "Tracker". */
public class Tracker {

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "hit " + hit);
    }
}
