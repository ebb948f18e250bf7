/*
 * Renders map pins from drawable resources: addMarker places a pin for a point, and setMarkerIcon
 * later swaps a pin between its normal and selected drawable. Each icon is drawn into a fresh
 * 90x180 ARGB bitmap. The snippet carries the drawable name, and the title packs id, name and
 * banner joined by %, so later code can rebuild the icon and find the point again from the Marker
 * alone.
 */
package pl.renbelio.ilawskie_guide.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import pl.renbelio.ilawskie_guide.models.PointArray

class MapMarker {
    fun addMarker(item: PointArray, activity: Activity, map: GoogleMap) {
        try {
            // Fixed icon size in pixels, width 90 and height 180; setMarkerIcon uses the same size
            // so swapped icons keep their footprint.
            val size = Pair(90, 180)
            val bmp = Bitmap.createBitmap(size.first, size.second, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            val paint = Paint()
            val options = BitmapFactory.Options()
            options.inMutable = true
            // The drawable name is the point's marker field with uppercase MOR replaced by
            // lowercase mor, case-sensitively, because Android resource names are lowercase; a
            // null marker field throws here, the error is logged and the point gets no pin.
            val snippet = item.marker!!.replace("MOR", "mor", false) ?: "mapmarker"
            val image = BitmapFactory.decodeResource(
                activity.resources,
                activity.resources.getIdentifier(
                    snippet,
                    "drawable",
                    activity.packageName
                ),
                options
            )
            val scaled = Bitmap.createScaledBitmap(image, size.first, size.second, true)
            canvas.drawBitmap(scaled, 0f, 0f, paint)

            // Anchor (0.5, 1) puts the bottom centre of the icon on the coordinates, and the
            // snippet keeps the base drawable name for setMarkerIcon.
            map.addMarker(
                MarkerOptions().position(LatLng(item.latitude!!, item.longitude!!))
                    .title("${item.id}%${item.name}%${item.banner}")
                    .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                    .anchor(0.5f, 1f)
                    .snippet(snippet)
                    .zIndex(
                        if (snippet == "_over") 7f else 5f
                    )
            )
        } catch (e: Error) {
            Log.e("addMarkerError", e.message.toString())
        } catch (e: Exception) {
            Log.e("addMarkerError", e.message.toString())
        } catch (e: Throwable) {
            Log.e("addMarkerError", e.message.toString())
        }
    }

    /**
     * Loads the drawable named by the snippet, or that name plus _over when select is true, so
     * snippet mor_a becomes mor_a_over, and redraws it at 90x180 as the marker's icon.
     */
    fun setMarkerIcon(marker: Marker, activity: Activity, select: Boolean) {
        try {
            val size = Pair(90, 180)
            val bmp = Bitmap.createBitmap(size.first, size.second, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            val paint = Paint()
            val options = BitmapFactory.Options()
            options.inMutable = true
            val image = BitmapFactory.decodeResource(
                activity.resources,
                activity.resources.getIdentifier(
                    if (select) marker.snippet + "_over" else marker.snippet,
                    "drawable",
                    activity.packageName
                ),
                options
            )
            val scaled = Bitmap.createScaledBitmap(image, size.first, size.second, true)
            canvas.drawBitmap(scaled, 0f, 0f, paint)
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp))
        } catch (e: Error) {
            Log.e("setMarkerIcon", e.message.toString())
        } catch (e: Exception) {
            Log.e("setMarkerIcon", e.message.toString())
        } catch (e: Throwable) {
            Log.e("setMarkerIcon", e.message.toString())
        }
    }
}
