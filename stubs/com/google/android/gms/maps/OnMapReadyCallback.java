// Stand-in for Google Maps' OnMapReadyCallback: told when the map object can be used.
package com.google.android.gms.maps;

/** Receives the map once it is ready, see {@link MapFragment#getMapAsync}. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
