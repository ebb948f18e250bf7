/*
 * getArray decides where a trail's coordinates come from: the copy stored in Preferences, or, with
 * a network, a Retrofit request whose answer is stored before use. Otherwise it fails. draw turns
 * each track part into its own polyline on the map. Every path through getArray ends in exactly
 * one GeoJsonCallback call, either onSuccess or onFailure, and a failure never stores anything.
 */
package pl.renbelio.ilawskie_guide.utils

import android.app.Activity

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.gson.JsonObject

import pl.renbelio.ilawskie_guide.base.RetrofitClient
import pl.renbelio.ilawskie_guide.models.Coordinates
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.utils.map.AddPolyline
import pl.renbelio.ilawskie_guide.utils.map.AddPolylineCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Draws a point's trail (geo_json 1 with a track_file) in its track colour. The server's
 * coordinates are kept in Preferences under the file name, so a trail is fetched only once.
 */
class GeoJSON {

    fun getArray(point: PointArray, activity: Activity, preferences: Preferences, map: GoogleMap, callback: GeoJsonCallback) {
        val file = point.trackFile
        // A point with geo_json other than 1, or with no track file, fails at once, before any
        // lookup or request.
        if (point.geoJson != 1 || file == null) {
            callback.onFailure("${point.name}: no trail")
            return
        }
        val cached = preferences.getCoordinatesArray(file)
        // Only a non-empty stored array is drawn without a request. An empty one falls through to
        // the network branch.
        if (cached.isNotEmpty()) {
            draw(cached, point, map, callback)
        } else if (AvailableNetwork().verifyAvailableNetwork(activity)) {
            val param = JsonObject()
            param.addProperty("file", file)
            // The server address is read from Preferences under DataManager.SERVER_URL, with
            // DataManager.DEFAULT_SERVER_URL passed as the fallback.
            RetrofitClient.create(preferences.getString(DataManager.SERVER_URL, DataManager.DEFAULT_SERVER_URL))
                .getGeoJson(param)
                .enqueue(object : Callback<ArrayList<Coordinates>> {
                    override fun onResponse(call: Call<ArrayList<Coordinates>>, response: Response<ArrayList<Coordinates>>) {
                        val array = response.body()
                        // A null body, as Retrofit gives for an error status, or an empty list
                        // counts as a failure. Nothing is stored, so the next call asks the server
                        // again.
                        if (array.isNullOrEmpty()) {
                            callback.onFailure("$file: no coordinates")
                        } else {
                            // Stored before drawing, so later calls for the same file take the
                            // cached branch and skip the request.
                            preferences.putCoordinatesArray(file, array)
                            draw(array, point, map, callback)
                        }
                    }

                    override fun onFailure(call: Call<ArrayList<Coordinates>>, t: Throwable) {
                        callback.onFailure(t.message.toString())
                    }
                })
        } else {
            callback.onFailure("$file: no network")
        }
    }

    /**
     * Each part of the track is its own line. GeoJSON gives each coordinate as [longitude, latitude].
     */
    private fun draw(array: ArrayList<Coordinates>, point: PointArray, map: GoogleMap, callback: GeoJsonCallback) {
        // Keeps a failure message from any part's AddPolyline callback. The loop goes on to draw
        // the remaining parts either way.
        var failure: String? = null
        array.forEach { part ->
            val line = ArrayList<LatLng>()
            // For example, [19.56, 53.59] becomes LatLng(53.59, 19.56). A part whose coordinates
            // are null gives an empty line.
            part.coordinates?.forEach { line.add(LatLng(it[1], it[0])) }
            AddPolyline(map, line, false, 0, 0, point.trackColor ?: "#E53935", 8f, 3f, false,
                object : AddPolylineCallback {
                    override fun onSuccess(polyline: Polyline) {}

                    override fun onFailed(message: String?) {
                        failure = message.toString()
                    }
                })
        }
        // If a failure message was recorded by this point, only onFailure is called, with the last
        // message. Otherwise only onSuccess is called.
        failure?.let { callback.onFailure(it) } ?: callback.onSuccess()
    }
}
