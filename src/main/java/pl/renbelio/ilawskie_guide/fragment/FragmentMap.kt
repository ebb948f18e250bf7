/*
 * Displays a hybrid Google map of points, with a sliding panel that lists filters, and draws
 * markers only for the points those filters select. onViewCreated asks for the fine-location
 * permission through Dexter, and either answer leads to initMap. When the map is ready, initMap
 * configures it, builds MyMapListener and, two seconds later, loads the saved filters and calls
 * initFilter(null, true). initFilter rebuilds the filter list and, when update is true, reloads
 * the points from preferences and hands the selected ones to mapListener.initMapIcon. Every
 * lifecycle callback is forwarded to the MapView.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import pl.renbelio.ilawskie_guide.MAP_CENTER
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.fragment.adapters.FilterAdapter
import pl.renbelio.ilawskie_guide.landing.MainActivity
import pl.renbelio.ilawskie_guide.models.Filter
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.utils.MyMapListener
import pl.renbelio.ilawskie_guide.utils.SlideListener
import pl.renbelio.ilawskie_guide.utils.map.MyMapCallback

class FragmentMap : BaseFragment() {

    /**
     * Replaced by a fresh load from preferences on every initFilter pass with update = true, so
     * the initial empty list is never read.
     */
    private var arrayMap : ArrayList<PointArray>? = ArrayList<PointArray>()
    private lateinit var mapView: MapView
    /**
     * Set only by onShown when it receives a non-null array, and otherwise stays null. initFilter
     * reads only its first element's name, to pick the point whose marker gets the "_over"
     * variant.
     */
    private var overArray: ArrayList<PointArray>? = null
    private lateinit var mapListener: MyMapListener
    /**
     * Recreated on every initFilter call, so it always wraps the current arrayFilter.
     */
    private lateinit var adapter: FilterAdapter

    override fun getLayout() = R.layout.fragment_map
    /**
     * Starts empty, is replaced by the saved filters once the map is ready, and is updated by the
     * adapter callbacks. initFilter dereferences it with !!, so it must never become null.
     */
    private var arrayFilter: ArrayList<Filter>? = ArrayList<Filter>()

    companion object {
        private val TAG: String = FragmentMap::class.java.simpleName
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the fragment is passed as the lifecycle owner, the callback only runs while the
        // fragment is started and is removed when the fragment is destroyed. getMainActivity()!!
        // throws if the fragment is not inside a MainActivity.
        activity?.onBackPressedDispatcher?.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        val main: MainActivity = getMainActivity()!!
                        // When MainActivity reports that it handled the press, nothing else
                        // happens; otherwise HomeFragment replaces this screen.
                        if (main.switchMenuFromFragment()) {
                            return
                        } else {
                            replaceFragment(HomeFragment(), 0, null, null)
                        }
                    }
                })
    }
    //----------------------------------------------------------------------------------------------
    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        // A null array keeps the previously stored highlight instead of clearing it.
        if (array != null) {
            overArray = array
        }
        Log.e(TAG, position.toString())
    }
    //----------------------------------------------------------------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mapView = view.findViewById(R.id.fragment_map_map_view)

        // MapView needs onCreate before getMapAsync and the other forwarded lifecycle calls;
        // savedInstanceState carries the state written in onSaveInstanceState.
        mapView.onCreate(savedInstanceState)

        val slidingUpPanelLayout: SlidingUpPanelLayout = requireView().findViewById(R.id.sliding_map_layout)
        // The slide listener receives the state image view, which it updates as the panel moves.
        val listener = SlideListener()
        slidingUpPanelLayout.addPanelSlideListener(
                listener.onSlideListener(
                        requireContext(),
                        requireView().findViewById(R.id.fragment_map_panel_state_img)
                )
        )

        // the map is initialised whether or not the location permission is granted
        Dexter.withContext(context)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        Log.e("Permission", "Granted")

                        this@FragmentMap.initMap()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        Log.e("Permission", "Denied")

                        this@FragmentMap.initMap()
                    }

                    override fun onPermissionRationaleShouldBeShown(
                            permission: PermissionRequest?,
                            token: PermissionToken?
                    ) {
                        Log.e("Permission", "RationaleShouldBeShown")
                        // Continues to the system dialog without showing any rationale of its own.
                        token?.continuePermissionRequest()
                    }

                }).check()

        // Collapses the panel, then rebuilds the list and the markers from whatever arrayFilter
        // currently holds.
        requireView().findViewById<Button>(R.id.fragment_map_filter_button).setOnClickListener {
            val slidingUpPanelLayout: SlidingUpPanelLayout = requireView().findViewById(R.id.sliding_map_layout)

            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)

            this@FragmentMap.initFilter(null, true)

        }
    }
    //----------------------------------------------------------------------------------------------
    private fun initMap() {
        try {
            mapView.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    // The user may have left the screen before the map was ready.
                    if (view == null) return

                    // Enabling the my-location layer without the permission throws a
                    // SecurityException, so it is enabled only after the permission is confirmed.
                    if (ContextCompat.checkSelfPermission(
                                    requireContext(),
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        googleMap.isMyLocationEnabled = true
                    }
                    googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID

                    googleMap.uiSettings.isMapToolbarEnabled = true
                    googleMap.uiSettings.isZoomControlsEnabled = true
                    googleMap.uiSettings.isScrollGesturesEnabled = true
                    googleMap.uiSettings.isZoomGesturesEnabled = true
                    googleMap.uiSettings.isRotateGesturesEnabled = true
                    googleMap.uiSettings.isTiltGesturesEnabled = true
                    googleMap.uiSettings.isCompassEnabled = true
                    googleMap.uiSettings.isTiltGesturesEnabled = true
                    googleMap.uiSettings.isScrollGesturesEnabledDuringRotateOrZoom = true
                    googleMap.uiSettings.isZoomControlsEnabled = true

                    // mapListener is assigned only here; before the map is ready, initFilter
                    // with update = true draws no markers.
                    mapListener = MyMapListener(map = googleMap,
                            context = requireContext(),
                            activity = getMainActivity()!!,
                            preferences = preferences,
                            callback = object : MyMapCallback {
                                // Wraps the tapped point in a one-element list and opens
                                // FragmentDetail, with this fragment as the one to go back to.
                                // item.id!! throws if the point has no id.
                                override fun onSelectMarker(item: PointArray) {
                                    val array: ArrayList<PointArray> = ArrayList()
                                    array.add(item)
                                    addFragment(FragmentDetail(), item.id!!, this@FragmentMap, array)
                                    getMainActivity()!!.setTitle(item.name)
                                }
                            },
                            progressBar = requireView().findViewById(R.id.navProgressBar),
                            popUpWrap = requireView().findViewById(R.id.f_popup_map_wrap),
                            popUpImage = requireView().findViewById(R.id.f_popup_map_image),
                            popUpName = requireView().findViewById(R.id.f_popup_map_title),
                            popUpDuration = requireView().findViewById(R.id.f_popup_map_duration),
                            popUpDistance = requireView().findViewById(R.id.f_popup_map_distance),
                            popUpNav = requireView().findViewById(R.id.popup_map_start_nav),
                            mapTypeChanger = requireView().findViewById(R.id.fragment_map_map_type),
                            cameraPosition = MAP_CENTER,
                            cameraZoom = 12f,
                            offlineNavigation = false,
                            isQuest = false)

                    // load the saved filters once the map listener exists
                    Handler().postDelayed({
                        if (view != null) {
                            // Overwrites arrayFilter, so any toggles made in the panel during the
                            // delay are replaced by the saved list.
                            arrayFilter = preferences.getMapFilterArray()
                            initFilter(null, true)
                        }
                    }, 2000)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //----------------------------------------------------------------------------------------------
    fun initFilter(position: Int?, update: Boolean) {


        // onTouch stores the new filters and rebuilds only the list with update = false, reusing
        // this call's position, so the markers stay as they are. onSetSwitch only stores the
        // array, and the markers follow it on the next update pass, such as a filter-button press.
        adapter = FilterAdapter(
                listener = object : FilterAdapter.Listener {
                    override fun onTouch(filters: ArrayList<Filter>) {
                        arrayFilter = filters
                        initFilter(position, false)
                    }

                    override fun onSetSwitch(array: ArrayList<Filter>) {
                        arrayFilter = array
                    }
                },
                array = arrayFilter!!,
                ctx = requireContext()
        )

        requireView().findViewById<RecyclerView>(R.id.fragment_map_rv)?.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.fragment_map_rv)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.fragment_map_rv)?.adapter =
                adapter
        // Restores the scroll position that the caller passed; a null position leaves the list at
        // its top.
        if (position != null) {
            requireView().findViewById<RecyclerView>(R.id.fragment_map_rv).scrollToPosition(position)
        }

        if (update) {
            // checked filters without a count select which points are shown
            val checkedFilters = ArrayList<Filter>()
            // Example: with A checked and count 0, B checked and count 3, and C unchecked and
            // count 0, only A selects points.
            for (element: Filter in arrayFilter!!) {
                if (element.isCheck && element.count == 0) {
                    checkedFilters.add(element)
                }
            }
            // The key is "objects" followed by the stored CURRENTLANG value, so points are read
            // per language. arrayMap!! below throws if nothing is stored under that key.
            arrayMap = preferences.getPointArray("objects" + preferences.getString("CURRENTLANG"))

            val points = ArrayList<PointArray>()
            // A point matches when its subType or its type equals the filter's name. If its type
            // matches one checked filter and its subType matches another, it is added twice.
            for (filter in checkedFilters) {
                points.addAll(arrayMap!!.filter {
                    it.subType == filter.name || it.type == filter.name
                })
            }

            // switch the marker of the point passed to onShown to its "over" variant
            if (overArray != null) {
                // overArray must hold at least one element here, or indexing [0] throws. Every
                // point whose name matches gets the "_over" suffix appended to its marker and its
                // trackFile set to "over", before the points are drawn.
                for (element in points) {
                    if (element.name == overArray!![0].name) {
                        element.marker = element.marker + "_over"
                        element.trackFile = "over"
                    }
                }
            }
            if (::mapListener.isInitialized) mapListener.initMapIcon(points)
        }
    }

    //----------------------------------------------------------------------------------------------
    override fun onStart() {
        super.onStart()
        // Each lifecycle step is forwarded to the MapView, as MapView requires when it is hosted
        // outside a MapFragment.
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
        // The MapView is destroyed together with the fragment's view, before super, and a new one
        // is created in the next onViewCreated.
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the MapView write its own state into the bundle, which it gets back through
        // mapView.onCreate(savedInstanceState).
        mapView.onSaveInstanceState(outState)
    }

}
