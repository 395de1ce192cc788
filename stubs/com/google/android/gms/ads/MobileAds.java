// Stand-in for Google Mobile Ads' MobileAds: logs the AdMob app id; no ad SDK runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Entry point of the ads SDK. */
public final class MobileAds {

    private MobileAds() {
    }

    /** Logs {@code appId} under the tag "MobileAds". */
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialized with app id " + appId);
    }
}
