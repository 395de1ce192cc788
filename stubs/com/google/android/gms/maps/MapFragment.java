// Stand-in for Google Maps' MapFragment: a framework fragment whose view is a plain coloured
// "map" and which hands out a GoogleMap bound to that view.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a map view and gives out its {@link GoogleMap}. The same GoogleMap (markers, camera,
 * map type) is kept for the life of the fragment and moves to each new view, so a retained
 * fragment keeps its markers across configuration changes.
 */
public class MapFragment extends Fragment {

    /** Light green, map-like background of the map view. */
    private static final int MAP_BACKGROUND = 0xFFCFE3C8;

    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private GoogleMap mMap;
    private View mMapView;

    /** Creates the map view, a FrameLayout filling its parent, and binds the map to it. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        mMapView = view;
        mMap.bindView(view);
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            postReady(callback);
        }
        mPendingCallbacks.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapView = null;
        if (mMap != null) {
            mMap.bindView(null);
        }
    }

    /**
     * Hands the map to {@code callback} on the main thread once the map view exists. May be called
     * before {@link #onCreateView}; the callback then waits for the view.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check here; the real method throws IllegalStateException off the main
        // thread.
        if (mMapView != null) {
            postReady(callback);
        } else {
            mPendingCallbacks.add(callback);
        }
    }

    private void postReady(OnMapReadyCallback callback) {
        final GoogleMap map = mMap;
        mMapView.post(() -> callback.onMapReady(map));
    }
}
