// Stand-in for Google Maps' MarkerOptions: the settings a marker is created from.
package com.google.android.gms.maps.model;

/** Settings for a new marker, see GoogleMap.addMarker. */
public final class MarkerOptions {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /** The point of the icon that sits on the position; nothing is drawn here, so it changes nothing. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
