// Stand-in for the Google Maps SDK class of this name, written for this project: only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * A marker on a GoogleMap. It copies the options' values when created; only the icon can be
 * changed afterwards. Equality is identity.
 */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final float zIndex;
    private BitmapDescriptor icon;
    private final Consumer<Marker> onRemove;

    /**
     * Made by GoogleMap.addMarker; onRemove is how the map drops the marker from its list when
     * remove() is called.
     */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.zIndex = options.getZIndex();
        this.icon = options.getIcon();
        this.onRemove = onRemove;
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public float getZIndex() { return zIndex; }
    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Takes the marker off its map; calling it again, or after GoogleMap.clear(), does nothing. */
    public void remove() {
        onRemove.accept(this);
    }

    @Override
    public String toString() {
        return "Marker(" + title + " at " + position + ")";
    }
}
