// Stand-in for Google Maps' CameraUpdate: a plain record of where the camera should go.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move, made by {@link CameraUpdateFactory}. Holds either bounds plus padding or a
 * target plus zoom; getters for what it does not hold return null (or 0 for numbers).
 */
public final class CameraUpdate {

    private final LatLngBounds mBounds;
    private final int mPadding;
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng target, float zoom) {
        mBounds = bounds;
        mPadding = padding;
        mTarget = target;
        mZoom = zoom;
    }

    /**
     * These getters exist only here; the real CameraUpdate is opaque.
     */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    /** Padding in pixels around the bounds; 0 for a target update. */
    public int getPadding() {
        return mPadding;
    }

    public LatLng getTarget() {
        return mTarget;
    }

    /** Zoom level; 0 for a bounds update. */
    public float getZoom() {
        return mZoom;
    }

    @Override
    public String toString() {
        return mBounds != null
                ? "CameraUpdate(bounds=" + mBounds + ", padding=" + mPadding + ")"
                : "CameraUpdate(target=" + mTarget + ", zoom=" + mZoom + ")";
    }
}
