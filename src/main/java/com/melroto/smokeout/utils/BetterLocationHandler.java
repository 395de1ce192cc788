package com.melroto.smokeout.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * This class will receive locations from the parented context, and will let the {@link com.melroto.smokeout.utils.BetterLocationHandler.IBetterLocationUpdateListener}
 * know when a location comes in that is either 1: First one received or 2: more accurate than the last one received. So it will not pass on newly received
 * locations that are less accurate than the last one.
 * The parent should call the {@link #receiveNewLocation(Location)} method every time a new location is received to this handler.
 */
public class BetterLocationHandler {
    public interface IBetterLocationUpdateListener {
        void onBetterLocationReceived(Location betterLocation);
    }

    private Location mCurrentBest = null;
    private final IBetterLocationUpdateListener mParent;
    private static final float ACCURACY_DECAY = 1.0f; // per second

    public BetterLocationHandler(final IBetterLocationUpdateListener parent) {
        mParent = parent;
    }

    boolean hasLocation() {
        return (mCurrentBest != null);
    }

    public Location getCurrentBestLocation() {
        return mCurrentBest;
    }

    public LatLng getCurrentBestLatLng() {
        if (hasLocation()) {
            return new LatLng(mCurrentBest.getLatitude(), mCurrentBest.getLongitude());
        } else {
            return null;
        }
    }

    private void setCurrentLocation(final Location location) {
        mCurrentBest = location;
    }

    /**
     * The first location is always accepted, whatever its accuracy.
     */
    public void receiveNewLocation(final Location location) {
        if (mCurrentBest == null) {
            setCurrentLocation(location);
            mParent.onBetterLocationReceived(location);
        } else {
            // see if new location is better or worse
            if (!location.hasAccuracy()) {
                // A fix without accuracy is given 50 m before comparison. The passed Location is
                // modified in place.
                location.setAccuracy(50.0f);
            }
            // The current best's accuracy radius grows by ACCURACY_DECAY metres per second of age.
            // Example: 20 m best, 10 s old, gives a 30 m threshold.
            double timeDiff = System.currentTimeMillis() - mCurrentBest.getTime();
            float requiredAccuracy = mCurrentBest.getAccuracy() + (ACCURACY_DECAY * (float)(timeDiff * 0.001));

            // A strict comparison, so a fix equal to the threshold is ignored.
            if (location.getAccuracy() < requiredAccuracy) {
                setCurrentLocation(location);
                mParent.onBetterLocationReceived(location);
            }
        }
    }


}
