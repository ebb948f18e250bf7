// Stand-in for the Google Maps SDK class of this name, written for this project: only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;

/** Nothing needs initialising in the stand-in; always reports success (0). */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
