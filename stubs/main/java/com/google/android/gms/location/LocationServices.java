// Stand-in for the Google Play Services class of this name, written for this project: only the members this app calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }
}
