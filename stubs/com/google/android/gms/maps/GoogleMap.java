// Stand-in for Google Maps' GoogleMap: keeps map type, markers, camera and listeners in memory
// and draws nothing; the host can play the user's taps through clickMarker/clickMap.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map shown by a {@link MapFragment}. Obtain it with {@link MapFragment#getMapAsync}. */
public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Told when the user taps a marker; returning true consumes the tap. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told when the user taps the map outside any marker. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Told once the map has loaded. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private int mMapType = MAP_TYPE_NORMAL;
    private CameraUpdate mCamera;
    private boolean mMyLocationEnabled;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLoadedCallback mPendingLoadedCallback;
    private View mView;

    GoogleMap() {
    }

    /** Binds the map to its current view (null when the view is gone). */
    void bindView(View view) {
        mView = view;
        if (view != null && mPendingLoadedCallback != null) {
            postLoaded(mPendingLoadedCallback);
            mPendingLoadedCallback = null;
        }
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    /** Adds a marker built from {@code options} and returns it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes all markers. */
    public void clear() {
        mMarkers.clear();
    }

    /** Moves the camera; here the update just becomes the current camera. */
    public void moveCamera(CameraUpdate update) {
        // Never throws here; the real map throws IllegalStateException for a bounds update before
        // its view is laid out.
        mCamera = update;
    }

    /** Animates the camera; here the update just becomes the current camera at once. */
    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here; the real map throws SecurityException without location
        // permission.
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    /**
     * The map counts as loaded once its view exists: {@code callback.onMapLoaded()} is posted on
     * the map view, or on the next view if there is none right now.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback == null) {
            mPendingLoadedCallback = null;
        } else if (mView != null) {
            postLoaded(callback);
        } else {
            mPendingLoadedCallback = callback;
        }
    }

    private void postLoaded(OnMapLoadedCallback callback) {
        mView.post(callback::onMapLoaded);
    }

    // Host-side members: what a user's gesture on the real map would cause; for the host/tests.

    /** Host-side: the markers on the map, in adding order (an unmodifiable copy). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    /** Host-side: the last camera update handed to moveCamera or animateCamera, or null. */
    public CameraUpdate getCamera() {
        return mCamera;
    }

    /**
     * Host-side: a tap on {@code marker}. Returns the marker click listener's result, or false
     * when there is no listener.
     */
    public boolean clickMarker(Marker marker) {
        // A false result moves nothing here, unlike the real map, which centres on the marker.
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    /** Host-side: a tap on the map at {@code point}. */
    public void clickMap(LatLng point) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }
}
