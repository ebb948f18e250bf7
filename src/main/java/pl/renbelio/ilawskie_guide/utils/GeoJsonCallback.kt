/*
 * Tells the caller whether a point's trail was drawn, or why not.
 */
package pl.renbelio.ilawskie_guide.utils

interface GeoJsonCallback {
    fun onSuccess()
    fun onFailure(message: String)
}
