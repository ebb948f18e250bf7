/*
 * Receives the drawn line with its walking time and distance, or a failure message.
 */
package pl.renbelio.ilawskie_guide.utils

import com.google.android.gms.maps.model.Polyline

interface DirectionsCallback {
    fun onSuccess(polyline: Polyline, duration: String?, distance: String?)
    fun onFailure(message: String)
}
