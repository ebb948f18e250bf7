// Stand-in for the Google Maps SDK class of this name, written for this project: only the members this app calls.
package com.google.android.gms.maps.model;

/** An undrawn stretch of a polyline pattern, length in pixels. */
public final class Gap extends PatternItem {
    public final float length;

    public Gap(float length) {
        this.length = length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Gap && Float.compare(length, ((Gap) o).length) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(length) + 2;
    }

    @Override
    public String toString() {
        return "Gap(" + length + ")";
    }
}
