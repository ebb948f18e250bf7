package pl.renbelio.ilawskie_guide.utils.map

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

/**
 * Draws the park's border as a closed dashed line as soon as it is constructed.
 */
class ShowBorders(map: GoogleMap) {
    companion object {
        private val BORDER = arrayListOf(
            LatLng(53.7050, 19.4500), LatLng(53.7200, 19.6200), LatLng(53.6300, 19.7200),
            LatLng(53.4800, 19.6800), LatLng(53.4600, 19.5200), LatLng(53.5500, 19.4200),
            LatLng(53.7050, 19.4500)
        )
    }

    init {
        AddPolyline(map, BORDER, true, 30, 15, "#FDD835", 6f, 4f, false, null)
    }
}
