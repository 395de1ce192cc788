// Stand-in for Google Maps' LatLngBounds: a latitude/longitude box given by two corners.
package com.google.android.gms.maps.model;

import java.util.Objects;

/** A box on the map from its south-west to its north-east corner. */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // No check here; the real constructor throws when the south latitude exceeds the north.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds other = (LatLngBounds) o;
        return Objects.equals(southwest, other.southwest) && Objects.equals(northeast, other.northeast);
    }

    @Override
    public int hashCode() {
        return Objects.hash(southwest, northeast);
    }

    @Override
    public String toString() {
        return "LatLngBounds(southwest=" + southwest + ", northeast=" + northeast + ")";
    }

    /** Builds the smallest box holding all included points. */
    public static final class Builder {

        private double mMinLat = Double.POSITIVE_INFINITY;
        private double mMaxLat = Double.NEGATIVE_INFINITY;
        private double mMinLng = Double.POSITIVE_INFINITY;
        private double mMaxLng = Double.NEGATIVE_INFINITY;

        /** Widens the box so it holds {@code point}. */
        public Builder include(LatLng point) {
            mMinLat = Math.min(mMinLat, point.latitude);
            mMaxLat = Math.max(mMaxLat, point.latitude);
            // Plain min/max; the real builder may choose a box crossing the 180th meridian.
            mMinLng = Math.min(mMinLng, point.longitude);
            mMaxLng = Math.max(mMaxLng, point.longitude);
            return this;
        }

        /** @throws IllegalStateException when no point was included */
        public LatLngBounds build() {
            if (mMinLat > mMaxLat) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mMinLat, mMinLng), new LatLng(mMaxLat, mMaxLng));
        }
    }
}
