/*
 * Gson model of a nested list of numbers under the key coordinates, null when the key is missing.
 */
package pl.renbelio.ilawskie_guide.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Coordinates {
    @SerializedName("coordinates")
    @Expose
    var coordinates: List<List<Double>>? = null
}
