/*
 * Drives the interactive map screen: it configures the map, draws every point's shapes and pins,
 * and manages one selected marker at a time. Selection starts in the info window adapter, which
 * puts the previous marker back to its normal icon, finds the tapped point in the saved point
 * list, shows the popup and requests directions from the last known location. selectMarker and
 * selectPolyline hold that selection, and unSelectMarker clears it. initMapIcon rebuilds the whole
 * map and resets the selection.
 */
package pl.renbelio.ilawskie_guide.utils

import android.content.Context
import android.location.Location
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline

import java.io.IOException

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.landing.MainActivity
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.utils.map.MyMapCallback
import pl.renbelio.ilawskie_guide.utils.map.SetCameraPosition
import pl.renbelio.ilawskie_guide.utils.map.SetMapType
import pl.renbelio.ilawskie_guide.utils.map.ShowBorders

class MyMapListener(
    private val map: GoogleMap,
    private val context: Context,
    private val activity: MainActivity,
    private val preferences: Preferences,
    private val callback: MyMapCallback,
    private val progressBar: ProgressBar,
    private val popUpWrap: LinearLayout,
    private val popUpImage: ImageView,
    private val popUpName: TextView,
    private val popUpDuration: TextView,
    private val popUpDistance: TextView,
    private val popUpNav: ImageView,
    mapTypeChanger: ImageView,
    cameraPosition: LatLng?,
    cameraZoom: Float,
    private val offlineNavigation: Boolean,
    private val isQuest: Boolean
) {
    /**
     * Last position reported by the map, null until the first fix; used as the route origin.
     */
    private var myLocation: LatLng? = null;
    /**
     * Route drawn for the current selection; it is removed whenever the selection changes or is
     * cleared.
     */
    private var selectPolyline: Polyline? = null;
    /**
     * Marker currently shown with its _over icon; null when nothing is selected.
     */
    private var selectMarker: Marker? = null;

    init {
        try {
            map.setOnMyLocationChangeListener(object : GoogleMap.OnMyLocationChangeListener {
                override fun onMyLocationChange(location: Location) {
                    myLocation = LatLng(location.latitude, location.longitude)
                }
            })
            //ustaw Adapter
            map.setInfoWindowAdapter(GoogleMapInfoWindowAdapter())
            //ustaw zoom i kamere
            SetCameraPosition(map, cameraPosition, cameraZoom)
            SetMapType(map, mapTypeChanger)
        } catch (e: IOException) {
            Log.e("MapListener", e.message.toString())
        } catch (e: Error) {
            Log.e("MapListener", e.message.toString())
        } catch (e: Exception) {
            Log.e("MapListener", e.message.toString())
        }
    }

    /**
     * Uses the map's request for an info window as the hook for selecting the tapped marker.
     */
    inner class GoogleMapInfoWindowAdapter : GoogleMap.InfoWindowAdapter {
        private var wrapper: View? = null;

        init {
            // The popup view is inflated once, and the same instance is returned for every marker.
            wrapper = activity.layoutInflater.inflate(R.layout.popup_map, null);
        }

        override fun getInfoWindow(marker: Marker): View? {
            // In quest mode, markers whose snippet is true are not selected; tapping one clears
            // the current selection instead.
            if(isQuest && marker.snippet == "true") {
                unSelectMarker()
            } else {
                //odznacz poprzedni znacznik
                if (selectMarker != null) MapMarker().setMarkerIcon(selectMarker!!, activity, false)
                //usun linie
                if (selectPolyline != null) selectPolyline?.remove();
                selectMarker = marker
                // The title is "id%name%banner" as built by MapMarker.addMarker, so titleParts[0]
                // is the id and titleParts[1] the name.
                var titleParts = marker.title.split("%")
                // Points are stored per language under objects plus the CURRENTLANG value; the
                // first point whose id and name equal the title parts is used.
                val markers = preferences.getPointArray("objects" + preferences.getString("CURRENTLANG"))
                val matchingPoints = ArrayList<PointArray>()
                markers.forEach { point ->
                    if (point.id.toString() == titleParts[0] && point.name == titleParts[1]) {
                        matchingPoints.add(point)
                    }
                }
                onSelectMarker(matchingPoints[0], marker)
                MapMarker().setMarkerIcon(selectMarker!!, activity, true)
            }
            return wrapper
        }

        override fun getInfoContents(marker: Marker): View? {
            return null
        }
    }

    private fun onSelectMarker(
        item: PointArray,
        marker: Marker
    ) {
        //pokaz okno
        popUpWrap?.visibility = View.VISIBLE
        popUpName?.text = item.name
        // Duration and distance are blanked until the directions callback fills them.
        popUpDuration?.text = " "
        popUpDistance?.text = " "


        try {
            Glide.with(context)
                .load(item.banner)
                .into(popUpImage ?: return);
            popUpImage?.clipToOutline = true
        } catch (e: Exception) {
            e.printStackTrace()

            // If Glide throws, the image view is hidden, so the popup shows only text.
            popUpImage?.visibility = View.GONE
        }

        //usun po kliknieciu poza obszarem
        map.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                unSelectMarker()
            }
        });
        // Tapping the popup hands the selected point to the screen's callback.
        popUpWrap?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                callback.onSelectMarker(item)
            }
        });
        popUpNav?.setOnClickListener { };
        // Requests a route from myLocation, which may still be null, to the marker; on success the
        // polyline is kept so that the next selection or unSelectMarker removes it.
        Directions().getDirection(
            marker,
            myLocation,
            map,
            activity,
            object : DirectionsCallback {
                override fun onSuccess(
                    polyline: Polyline,
                    duration: String?,
                    distance: String?
                ) {
                    selectPolyline = polyline;
                    if (duration != null) popUpDuration?.text = duration
                    if (distance != null) popUpDistance?.text = distance
                }

                override fun onFailure(message: String) {
                    Log.e("Directions() onFailure", message)
                }
            })

    }


    //usun popup
    public fun unSelectMarker() {
        // Hides the popup, restores the selected marker's normal icon and removes its route; with
        // nothing selected, only the popup is hidden.
        popUpWrap?.visibility = View.GONE
        if (selectMarker != null) MapMarker().setMarkerIcon(selectMarker!!, activity, false)
        if (selectPolyline != null) selectPolyline?.remove();
        selectMarker = null;
    }

    //get points geojson and marker
    public fun initMapIcon(array: ArrayList<PointArray>) {
        // Clearing the map removes every marker, polyline and overlay, so borders, shapes and pins
        // are all added again below.
        map.clear()
        // Hides the popup and drops the selection, whose marker the clear has just removed.
        unSelectMarker()
        ShowBorders(map);
        array.forEach { point ->
            GeoJSON().getArray(point, activity, preferences, map, object : GeoJsonCallback {
                override fun onSuccess() {
                    Log.e(point.name, "Dodany Szlak")
                }

                override fun onFailure(message: String) {
                    Log.e("onFailure", message)
                }
            });
        }
        val markers = ArrayList<PointArray>()
        array.forEach {
            // Only points with both coordinates get a pin; the others can still have GeoJSON
            // shapes.
            if (it.latitude != null && it.longitude != null) markers.add(it);
        }
        markers.forEach {
            MapMarker().addMarker(it, activity, map)
        }
    }

    public fun getMyLocation(): LatLng? {
        return myLocation;
    }

    public fun setMyLocation(latLng: LatLng?) {
        myLocation = latLng;
    }
}
