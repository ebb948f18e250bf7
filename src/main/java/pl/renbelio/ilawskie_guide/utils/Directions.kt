/*
 * Builds a straight way from the user's location to a marker. It measures the distance with
 * Location.distanceBetween and turns it into a kilometre text and a walking time. It then draws a
 * dashed blue line with AddPolyline and passes the line and both texts to the DirectionsCallback.
 * The callback is called exactly once, with onFailure when there is no location or the line fails.
 */
package pl.renbelio.ilawskie_guide.utils

import android.app.Activity
import android.location.Location

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline

import java.util.Locale

import pl.renbelio.ilawskie_guide.utils.map.AddPolyline
import pl.renbelio.ilawskie_guide.utils.map.AddPolylineCallback

/**
 * The way from the user's location to a marker: a dashed line, its length and the walking time.
 */
class Directions {
    companion object {
        /**
         * Walking pace used for the time: 80 m a minute, so 2,400 m gives "30 min".
         */
        private const val WALK_METERS_PER_MINUTE = 80f
    }

    fun getDirection(marker: Marker, myLocation: LatLng?, map: GoogleMap, activity: Activity, callback: DirectionsCallback) {
        // Without a location fix there is no start, so no way is drawn.
        if (myLocation == null) {
            callback.onFailure("no location for ${marker.title}")
            return
        }
        val meters = FloatArray(1)
        Location.distanceBetween(myLocation.latitude, myLocation.longitude, marker.position.latitude, marker.position.longitude, meters)
        // For example, 1,234 m becomes "1.2 km". Locale.US keeps the decimal point whatever the
        // device language is.
        val distance = String.format(Locale.US, "%.1f km", meters[0] / 1000)
        val duration = "${Math.round(meters[0] / WALK_METERS_PER_MINUTE)} min"
        AddPolyline(map, arrayListOf(myLocation, marker.position), true, 20, 10, "#1E88E5", 10f, 6f, false,
            object : AddPolylineCallback {
                override fun onSuccess(polyline: Polyline) {
                    callback.onSuccess(polyline, duration, distance)
                }

                override fun onFailed(message: String?) {
                    callback.onFailure(message.toString())
                }
            })
    }
}
