// Stand-in for Google Maps' UiSettings: the gesture/button switches the app sets; with no real map
// view here they change nothing.
package com.google.android.gms.maps;

/** User interface switches of a {@link GoogleMap}. */
public class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
