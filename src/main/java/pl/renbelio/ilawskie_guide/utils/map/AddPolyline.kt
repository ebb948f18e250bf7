/*
 * Draws a polyline on a GoogleMap when an AddPolyline is constructed, and reports the result
 * through an optional AddPolylineCallback. The init block builds the dash and gap pattern, rejects
 * an empty point list, then adds the line and calls either onSuccess or onFailed.
 */
package pl.renbelio.ilawskie_guide.utils.map

import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.PolylineOptions
import java.io.IOException

class AddPolyline(
    private val map: GoogleMap,
    points: ArrayList<LatLng>,
    isPattern: Boolean,
    dashLength: Int,
    gapLength: Int,
    color: String,
    width: Float,
    zIndex: Float,
    reverse: Boolean,
    callback: AddPolylineCallback?
) {
    /**
     * The pattern is always built, but it is only used when isPattern is true; otherwise a null
     * pattern is passed, which draws a solid line.
     */
    init {
        // reverse puts the gap first. For example, gapLength 10 and dashLength 20 give a 10px gap,
        // then a 20px dash.
        val pattern = if (reverse) listOf<PatternItem>(Gap(gapLength.toFloat()), Dash(dashLength.toFloat())) else listOf<PatternItem>(Dash(dashLength.toFloat()),
            Gap(gapLength.toFloat()))

        // An empty list draws nothing, and if the callback is null the failure goes unreported.
        if (points.size < 1) callback?.onFailed("array size smaller than 1")
        else try {
            // Add polyline to the map
            val polyline = map.addPolyline(
                PolylineOptions()
                    .addAll(points)
                    .width(width)
                    .pattern(if (!isPattern) null else pattern)
                    .color(Color.parseColor(color))
                    .clickable(false)
                    .zIndex(zIndex)
            )
            // The caller receives the Polyline handle; this class keeps no reference to it.
            callback?.onSuccess(polyline)
        } catch (e: IOException) {
            callback?.onFailed(e.message)
        } catch (e: Error) {
            callback?.onFailed(e.message)
        } catch (e: Exception) {
            // A color string that Color.parseColor cannot read throws IllegalArgumentException,
            // which lands here.
            callback?.onFailed(e.message)
        }
    }
}
