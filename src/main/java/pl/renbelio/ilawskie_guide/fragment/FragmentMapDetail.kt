/*
 * Shows one point of interest on a map, together with the objects it links to, and opens a detail
 * screen when a marker is tapped. onShown must hand over the id, the back fragment and the list
 * before onCreate, which looks up the item by id. onViewCreated creates the MapView and asks for
 * fine location. Either answer leads to initMap, which connects a location client and waits for
 * the map. Once the map is ready it is configured, MyMapListener is built with the popup views,
 * and the marker list is passed to it. The remaining lifecycle overrides forward to mapView, as
 * MapView requires.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.LatLng
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import pl.renbelio.ilawskie_guide.MAP_CENTER
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.utils.MyMapListener
import pl.renbelio.ilawskie_guide.utils.map.MyMapCallback

class FragmentMapDetail : BaseFragment() {
    override fun getLayout() = R.layout.fragment_map_detail
    /**
     * Filled only once the map is ready: first the stored object whose name equals item's name,
     * then its linked objects.
     */
    private var mapArray : ArrayList<PointArray> = arrayListOf()
    private var back : BaseFragment? = null
    var mapListener : MyMapListener?  = null
    private lateinit var item: PointArray
    /**
     * Holds the id searched for in onCreate, not an index into array.
     */
    private var position: Int? = -1
    private lateinit var array : ArrayList<PointArray>
    private var googleApiClient: GoogleApiClient? = null
    private lateinit var mapView : MapView


    /**
     * Must run before onCreate, which reads the lateinit array. A null back or array throws here.
     */
    override fun onShown(position: Int, back: BaseFragment?, array : ArrayList<PointArray>?) {
        this.back = back!!
        this.array = array!!
        this.position = position
        Log.e(TAG, position.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires array to hold an element whose id equals position. Otherwise [0] throws.
        // When ids repeat, the first match is used.
        item = array.filter { it.id == position }[0]
        // The title is later replaced by the name of any marker the user opens.
        getMainActivity()!!.setTitle(item.name)

        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed. While it is enabled, it takes over the system back
        // press.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                removeFragment(this@FragmentMapDetail)
            }
        })
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView = view.findViewById(R.id.fragment_map_detailmap_view)
        // MapView needs its onCreate forwarded before getMapAsync is used.
        mapView.onCreate(savedInstanceState)

        // Granting and denying both reach initMap. The answer only decides whether the my-location
        // layer is switched on later. In the rationale case the request simply continues.
        Dexter.withContext(context).withPermission(Manifest.permission.ACCESS_FINE_LOCATION).withListener(object
        : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                Log.e("Permission", "Granted")
                initMap()

            }
            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                Log.e("Permission", "Denied")
                initMap()
            }
            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                Log.e("Permission", "RationaleShouldBeShown")
                token?.continuePermissionRequest() }
        }).check()
    }

    private fun initMap(){
        // The permission answer can come after the user has left the screen.
        if (view == null) return
        try {
                // A failure here is only printed, and setup goes on.
                MapsInitializer.initialize(getMainActivity()!!.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Built on the application context. It is disconnected in onDestroyView.
        googleApiClient = GoogleApiClient.Builder(getMainActivity()!!.applicationContext).addApi(LocationServices.API).build()
        googleApiClient!!.connect()
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mMap: GoogleMap?) {
                // Checked again because this callback is asynchronous and may arrive after the
                // view is gone.
                if (view == null) return
                // Checked again because initMap also runs after a denial, and enabling my-location
                // without the permission throws a SecurityException.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap!!.setMyLocationEnabled(true)
                }

                mMap!!.setMapType(GoogleMap.MAP_TYPE_HYBRID)

                val uiSettings: UiSettings = mMap.getUiSettings()
                uiSettings.setMapToolbarEnabled(true)
                uiSettings.setZoomControlsEnabled(true)
                uiSettings.setScrollGesturesEnabled(true)
                uiSettings.setZoomGesturesEnabled(true)
                uiSettings.setRotateGesturesEnabled(true)
                uiSettings.setTiltGesturesEnabled(false)



            // If either coordinate is null, the camera falls back to MAP_CENTER. For example, a
            // latitude with a null longitude still gives MAP_CENTER.
            var cameraPosition = if (item.latitude != null &&  item.longitude!= null) LatLng(item.latitude!!, item.longitude!!) else MAP_CENTER


            // A tapped marker opens FragmentDetail with a one-element list. The marker's id is
            // passed as the position, so that screen's lookup by id finds it.
            val callback: MyMapCallback = object : MyMapCallback {
                override fun onSelectMarker(item: PointArray) {
                    val list = arrayListOf<PointArray>()
                    list.add(item)
                        val fragment = FragmentDetail()
                   addFragment(fragment, item.id!!, this@FragmentMapDetail, list)
                    getMainActivity()!!.setTitle(item.name)
                }
            }
            val progressBar = requireView().findViewById<ProgressBar>(R.id.navProgressBarDetail)

            val popUpWrap =
                requireView().findViewById<LinearLayout>(R.id.f_popup_map_detail_wrap)
            val popUpImage = requireView().findViewById<ImageView>(R.id.f_popup_map_detail_image)
            val popUpName = requireView().findViewById<TextView>(R.id.f_popup_map_detail_title)
            val popUpDuration = requireView().findViewById<TextView>(R.id.f_popup_map_detail_duration)
            val popUpDistance = requireView().findViewById<TextView>(R.id.f_popup_map_detail_distance)
            val popUpNav = requireView().findViewById<ImageView>(R.id.popup_map_detail_start_nav)
            val mapTypeChanger = requireView().findViewById<ImageView>(R.id.fragment_map_detailmap_type)

            // Receives the map, the popup views, the camera target and a zoom of 12f.
            mapListener = MyMapListener(mMap, requireContext(), getMainActivity()!!, preferences, callback, progressBar, popUpWrap, popUpImage, popUpName, popUpDuration, popUpDistance, popUpNav, mapTypeChanger, cameraPosition, 12f, false, false
            )


                // The object list is stored per language under the key "objects" plus CURRENTLANG.
                // The match is made by name, not id, and [0] throws if no stored object has item's
                // name.
                val objectArray = preferences.getPointArray("objects" +
                        preferences.getString("CURRENTLANG"))
                val itemMap = objectArray.filter { it.name == item.name }
                mapArray.add(itemMap[0])

                Log.e("item.link", item.link.toString())
                    // link must be non-null. An empty list adds no linked objects.
                    if(item.link!!.isNotEmpty()){
                        mapArray.addAll(getLinkedObjects(item))
                    }

                mapListener!!.initMapIcon(mapArray)



            }
        })
    }

    /**
     * Parses each link as "idCategory,idArticle". For example, "3,17" selects every stored object
     * with idCategory 3 and idArticle 17. Each link adds every object that matches, so one link
     * can add several markers. A link without a comma, or with non-numeric parts, throws. An empty
     * stored list returns an empty result.
     */
    fun getLinkedObjects(item: PointArray): ArrayList<PointArray> {
        val linkObjectList = arrayListOf<PointArray>()
        val objectArray = preferences.getPointArray("objects" +
                preferences.getString("CURRENTLANG"))
        if(objectArray.isNotEmpty()) {

                // each link is "idCategory,idArticle"
                item.link!!.forEach { link ->
                    val strings = link.split(',')

                    objectArray.forEach {
                        // Both parts are parsed again for each stored object.
                        if (it.idArticle == strings[1].toInt() &&
                            it.idCategory == strings[0].toInt()) {
                            linkObjectList.add(it)
                        }
                    }
                }
            }

            Log.e("linkArray", linkObjectList.size.toString())
            return linkObjectList
    }

    override fun onStart() {
        super.onStart()
        // MapView is started and stopped together with the fragment.
        mapView.onStart()

    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()

    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onDestroyView() {
        // The map is destroyed with the view, not the fragment, because onViewCreated builds a new
        // MapView each time the view is recreated.
        mapView.onDestroy()
        googleApiClient?.disconnect()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the MapView keep its own state in the fragment's saved bundle, which onViewCreated
        // passes back to mapView.onCreate.
        mapView.onSaveInstanceState(outState)
    }

    companion object {
        private val TAG = FragmentMapDetail::class.java.simpleName
    }

}
