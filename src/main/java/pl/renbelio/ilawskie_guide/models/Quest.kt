/*
 * Gson model of a quest: id, name, description, banner with its show flag, and its stops as a list
 * of QuestPoint under the key pointArray.
 */
package pl.renbelio.ilawskie_guide.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Quest {

    @SerializedName("id")
    @Expose
     val id: Int? = null

    @SerializedName("name")
    @Expose
     val name: String? = null

    @SerializedName("desc")
    @Expose
     val desc: String? = null

    @SerializedName("banner")
    @Expose
     val banner: String? = null

    @SerializedName("show_banner")
    @Expose
    val showBanner: Int? = null

    @SerializedName("pointArray")
    @Expose
     val pointArray: ArrayList<QuestPoint>? = null

    /**
     * Not annotated for Gson; they start as false and 0 and, being var, can be changed on the
     * parsed object.
     */
    var isStart: Boolean = false
    var myPoints: Int = 0
}
