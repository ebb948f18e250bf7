// Stand-in for the Google Maps SDK class of this name, written for this project: only the members this app calls,
// plus getMarkers/getPolylines/clickMarker/clickMap/setMyLocation/getMyLocation so a test run can play the user and the device.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An in-memory map: it draws nothing, but keeps the markers, polylines, camera, map type and
 * listeners the app sets, and lets a test tap markers, tap the map and send location fixes.
 * Everything runs synchronously on the calling thread.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Location myLocation;
    private CameraPosition cameraPosition =
            new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;

    GoogleMap() {
    }

    // ---- called by the app ----------------------------------------------------------------

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Turning the layer off also forgets the last fix, as getMyLocation then has nothing shown. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled) {
            myLocation = null;
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Moves the camera straight to the update's position (no animation). */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.getTarget();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Adds a marker built from the options' current values and returns it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers::remove);
        markers.add(marker);
        return marker;
    }

    /** Adds a polyline built from the options' current values and returns it. */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines::remove);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    // ---- used by a test run to play the user and the device -------------------------------

    /** The markers now on the map, oldest first; removed and cleared ones are not included. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polylines now on the map, oldest first; removed and cleared ones are not included. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /**
     * A tap on a marker with no marker-click listener set: asks the info window adapter for the
     * marker's window (getInfoWindow, then getInfoContents if that gave null) and returns that
     * view. Returns null when no adapter is set or the adapter returns null from both.
     *
     * @throws IllegalArgumentException if the marker is not on this map (never added, removed or
     *     cleared), since such a marker cannot be tapped
     */
    public View clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map: " + marker);
        }
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        return window;
    }

    /** A tap on the map (not on a marker) at the given point: calls the map-click listener, if any. */
    public void clickMap(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /**
     * The device reports a location fix. Like the real my-location layer, it is only taken when
     * my-location is enabled: then it becomes getMyLocation() and goes to the my-location
     * listener, if any. With the layer off the fix is ignored.
     */
    public void setMyLocation(Location location) {
        if (!myLocationEnabled) {
            return;
        }
        myLocation = location;
        if (myLocationChangeListener != null && location != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    /** The last fix taken by setMyLocation, or null if none (or my-location was turned off since). */
    public Location getMyLocation() {
        return myLocation;
    }
}
