package com.melroto.smokeout.application;

import android.app.Application;

import com.melroto.smokeout.R;
import com.melroto.smokeout.data.ShopListSingleton;
import com.melroto.smokeout.pojo.ShopSystem;
import com.melroto.smokeout.utils.Analytics;
import com.melroto.smokeout.utils.Logger;
import com.melroto.smokeout.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.model.LatLng;

import io.fabric.sdk.android.Fabric;

/**
 * Sets up crash reporting, ads and analytics, then loads the shop data into ShopListSingleton
 * before any screen reads it.
 */
public class Application_Smokeout extends Application {

    // keep a reference to the last updated location.
    private LatLng mLastKnownLatLng = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Enable crash logging if analytics alowed.
        if (Analytics.optedIn(this)) {
            Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().build()).build());
        }

        // register admob app id
        MobileAds.initialize(this, this.getString(R.string.admobid));

        // init tracker
        Analytics.initTracker(this);

        //
        // see if we already have a json version on sd
        //
        String lastUpdateTimestampUnreliable = Utils.getStringPreference(this, ShopSystem.PREF_SHOPLIST_TIMESTAMP);
        Logger.i("timestamp from prefs: " + lastUpdateTimestampUnreliable);
        // An empty timestamp means no shop list has been downloaded yet. The stored shop list
        // content is written back with its current value.
        if ("".equals(lastUpdateTimestampUnreliable)) {
            Logger.w("No known shoplist json yet");
            // reset the stored shop list content to something
            Utils.putStringPreference(this, ShopSystem.PREF_SHOPLIST_OBFUSCATED_CONTENT,
                    Utils.getStringPreference(this, ShopSystem.PREF_SHOPLIST_OBFUSCATED_CONTENT));
        }

        // initialise shoplist singelton
        ShopSystem readJSON = ShopSystem.readNewestShopSystem(this);
        ShopListSingleton.setShopListSystem(readJSON);
    }

    public void setLastKnownLatLng(LatLng location) {
        mLastKnownLatLng = location;
    }

    public LatLng getLastKnownLatLng() {
        return mLastKnownLatLng;
    }

}
