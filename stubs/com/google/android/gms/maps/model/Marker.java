// Stand-in for Google Maps' Marker: a marker on a GoogleMap, kept in memory only.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on the map. Markers are equal only to themselves. */
public final class Marker {

    private final List<Marker> mOwner;
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mZIndex;

    /**
     * For GoogleMap.addMarker only: a marker made from {@code options} that belongs to the map's
     * marker list {@code owner}.
     */
    public Marker(MarkerOptions options, List<Marker> owner) {
        mOwner = owner;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    /** Takes the marker off its map; does nothing if it is already gone. */
    public void remove() {
        mOwner.remove(this);
    }

    /** Host-side: the icon currently shown. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
