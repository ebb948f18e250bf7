// Stand-in for the Google Maps SDK class of this name, written for this project: only the members this app calls.
package com.google.android.gms.maps.model;

/** A drawn stretch of a polyline pattern, length in pixels. */
public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        this.length = length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dash && Float.compare(length, ((Dash) o).length) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(length) + 1;
    }

    @Override
    public String toString() {
        return "Dash(" + length + ")";
    }
}
