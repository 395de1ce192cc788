// Stand-in for Google Mobile Ads' MobileAds: remembers and logs the AdMob app id; no ad SDK runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Entry point of the ads SDK. */
public final class MobileAds {

    private static String sAppId;

    private MobileAds() {
    }

    /** Keeps {@code appId} and logs it under the tag "MobileAds". */
    public static void initialize(Context context, String appId) {
        sAppId = appId;
        Log.i("MobileAds", "initialized with app id " + appId);
    }
}
