/*
 * Reports the outcome of AddPolyline: either the drawn Polyline, or a message that may be null.
 */
package pl.renbelio.ilawskie_guide.utils.map

import com.google.android.gms.maps.model.Polyline

interface AddPolylineCallback {
    fun onSuccess(polyline: Polyline)
    fun onFailed(message: String?)
}
