/*
 * Listener that receives the PointArray item of a selected map marker.
 */
package pl.renbelio.ilawskie_guide.utils.map

import pl.renbelio.ilawskie_guide.models.PointArray

interface MyMapCallback {
    fun onSelectMarker(item: PointArray)
}
