// Stand-in for the Google Maps SDK class of this name, written for this project: only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move; holds the position the camera should end at. */
public final class CameraUpdate {
    private final CameraPosition target;

    CameraUpdate(CameraPosition target) {
        this.target = target;
    }

    /** The position GoogleMap.animateCamera applies. */
    CameraPosition getTarget() {
        return target;
    }
}
