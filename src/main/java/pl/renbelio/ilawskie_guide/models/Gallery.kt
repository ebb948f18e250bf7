/*
 * Gson model of a gallery: an id, a title and a list of strings, each left null when its JSON key
 * is missing; Gson writes the val fields by reflection.
 */
package pl.renbelio.ilawskie_guide.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Gallery {
    @SerializedName("id")
    @Expose
     val id: Int? = null

    @SerializedName("title")
    @Expose
    val title: String? = null

    @SerializedName("gallery")
    @Expose
     val gallery: List<String>? = null

}
