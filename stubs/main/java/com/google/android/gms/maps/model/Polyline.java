// Stand-in for the Google Maps SDK class of this name, written for this project: only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** A line on a GoogleMap, holding the options' values copied when it was added. Equality is identity. */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final float zIndex;
    private final List<PatternItem> pattern;
    private final Consumer<Polyline> onRemove;
    private boolean visible = true;

    /**
     * Made by GoogleMap.addPolyline; onRemove is how the map drops the line from its list when
     * remove() is called.
     */
    public Polyline(PolylineOptions options, Consumer<Polyline> onRemove) {
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.color = options.getColor();
        this.width = options.getWidth();
        this.zIndex = options.getZIndex();
        List<PatternItem> p = options.getPattern();
        this.pattern = p == null ? null : Collections.unmodifiableList(new ArrayList<>(p));
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() { return points; }
    public int getColor() { return color; }
    public float getWidth() { return width; }
    public float getZIndex() { return zIndex; }
    /** Null for a solid line. */
    public List<PatternItem> getPattern() { return pattern; }
    /** True until remove() is called. */
    public boolean isVisible() { return visible; }

    /** Takes the line off its map; calling it again, or after GoogleMap.clear(), does nothing more. */
    public void remove() {
        visible = false;
        onRemove.accept(this);
    }
}
