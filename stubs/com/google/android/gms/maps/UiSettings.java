// Stand-in for Google Maps' UiSettings: keeps the few gesture/button switches the app sets.
package com.google.android.gms.maps;

/** User interface switches of a {@link GoogleMap}. */
public class UiSettings {

    private boolean mRotateGesturesEnabled = true;
    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
