// Stand-in for the Google Maps SDK class of this name, written for this project: only the members this app calls.
package com.google.android.gms.maps.model;

/** One element of a polyline stroke pattern: a Dash or a Gap. */
public abstract class PatternItem {
    PatternItem() {
    }
}
