/*
 * Turns an ImageView into a toggle between the terrain and hybrid map types. The view's tag holds
 * the current type, and its image shows the type the next click switches to. The tag must already
 * hold one of the two strings; any other tag makes clicks do nothing.
 */
package pl.renbelio.ilawskie_guide.utils.map

import android.os.Build
import android.view.View
import android.widget.ImageView
import com.google.android.gms.maps.GoogleMap
import pl.renbelio.ilawskie_guide.R

class SetMapType(private val map: GoogleMap, private val view: ImageView) {
    private val MAP_TYPE_TERRAIN = "maptypeterrain"
    private val MAP_TYPE_HYBRID = "maptypehybrid"

    init {
        // clipToOutline exists only from API 21, so older devices show the view unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            view.clipToOutline = true
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A null tag becomes "null" through toString, so it matches neither branch.
                if (view.tag.toString() == MAP_TYPE_TERRAIN) {
                    map.mapType = GoogleMap.MAP_TYPE_HYBRID
                    setView(MAP_TYPE_HYBRID, R.drawable.maptypeterrain)
                } else if (view.tag.toString() == MAP_TYPE_HYBRID) {
                    map.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    setView(MAP_TYPE_TERRAIN, R.drawable.maptypehybrid)
                }
            }
        })
    }

    private fun setView(tag: String, resource: Int) {
        view.setImageResource(resource)
        view.tag = tag
    }
}
