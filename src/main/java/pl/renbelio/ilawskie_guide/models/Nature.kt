/*
 * Gson model of one nature category: its name, icon and card behaviour, plus the list of points
 * shown under it. Each field is read from the key in its @SerializedName.
 */
package pl.renbelio.ilawskie_guide.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Nature {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("icon")
    @Expose
    var icon: String? = null

    /**
     * 0 opens the point list, 1 the first point's detail.
     */
    @SerializedName("one_card")
    @Expose
    var oneCard: Int = 0

    @SerializedName("point_array")
    @Expose
    var pointArray: ArrayList<PointArray>? = null
}
