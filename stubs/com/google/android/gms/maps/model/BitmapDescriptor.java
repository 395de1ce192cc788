// Stand-in for Google Maps' BitmapDescriptor: names a marker image by its drawable resource id.
package com.google.android.gms.maps.model;

/** A marker image. Two descriptors for the same drawable resource are equal. */
public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).mResourceId == mResourceId;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(mResourceId);
    }

    @Override
    public String toString() {
        return "BitmapDescriptor(0x" + Integer.toHexString(mResourceId) + ")";
    }
}
