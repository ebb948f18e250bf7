// Stand-in for the Google Play Services class of this name, written for this project: only the members this app calls.
package com.google.android.gms.common.api;

/** Names a Play Services API that a GoogleApiClient can be built with. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api(" + name + ")";
    }
}
