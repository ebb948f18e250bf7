/*
 * Animates the map camera, at construction, to the given target at the given zoom, falling back to
 * MAP_CENTER when the target is null.
 */
package pl.renbelio.ilawskie_guide.utils.map

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import pl.renbelio.ilawskie_guide.MAP_CENTER

class SetCameraPosition(map: GoogleMap, cameraPosition: LatLng?, zoom: Float) {
    init {
        // A bearing of 360 degrees faces north, the same as 0, so the map turns back upright.
        map.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder()
                    .target(cameraPosition ?: MAP_CENTER)
                    .zoom(zoom)
                    .bearing(360f)
                    .build()
            )
        )
    }
}
