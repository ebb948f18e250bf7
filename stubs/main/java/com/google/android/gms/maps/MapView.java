// Stand-in for the Google Maps SDK class of this name, written for this project: only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty view owning one GoogleMap. The lifecycle calls forwarded by the fragments are only
 * recorded; getMapAsync hands over the same map every time, immediately.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();
    /** Name of the last lifecycle call received, e.g. "onResume"; kept for debugging only. */
    private String lifecycleState = "new";

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Calls the callback at once, on the calling thread, with this view's single map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    public void onCreate(Bundle savedInstanceState) { lifecycleState = "onCreate"; }
    public void onStart() { lifecycleState = "onStart"; }
    public void onResume() { lifecycleState = "onResume"; }
    public void onPause() { lifecycleState = "onPause"; }
    public void onStop() { lifecycleState = "onStop"; }
    public void onLowMemory() { }
    public void onDestroy() { lifecycleState = "onDestroy"; }
    /** The stand-in has no state of its own to save; the bundle is left as it is. */
    public void onSaveInstanceState(Bundle outState) { }
}
