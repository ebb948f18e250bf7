// Stand-in for the Google Maps SDK interface of this name, written for this project: only the members this app calls.
package com.google.android.gms.maps;

/** Receives the map once it is ready; MapView.getMapAsync calls it at once. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
