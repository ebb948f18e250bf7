/*
 * Runs a camera QR scanner above a list of earlier scanned points. On view creation it loads the
 * point list for the current language from preferences. After a delay it asks for camera
 * permission and starts a single-shot decode. Each result either opens a link or, if it matches a
 * point's qrCode, opens that point's detail and passes it to scanQR. The scanner is then paused
 * and restarted after a delay, so scanning runs as a loop of single decodes. Lifecycle callbacks
 * pause the scanner, and destroying the view clears the adapter's disposables.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.model.LatLng
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.camera.CameraSettings
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import java.io.IOException
import kotlinx.android.synthetic.main.qr_code_fragment.view.*
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.fragment.adapters.ListAdapter
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.utils.AvailableNetwork
import pl.renbelio.ilawskie_guide.utils.Events
import pl.renbelio.ilawskie_guide.utils.PlayAudioManager
import pl.renbelio.ilawskie_guide.utils.SlideListener

class FragmentQRCode : BaseFragment() {
    override fun getLayout() = R.layout.qr_code_fragment
    companion object {
        private val TAG = FragmentQRCode::class.java.simpleName
        /**
         * Shared by every instance through the companion object and replaced on each
         * onViewCreated. When it is empty no point can match, so non-link codes only restart the
         * scanner.
         */
        var qrCodeArray = ArrayList<PointArray>()
    }
    private lateinit var adapter: ListAdapter

    /**
     * Only logs the position; the point array and back fragment it receives are ignored here.
     */
    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        Log.e(TAG, "position: $position")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            // Registered with this fragment as lifecycle owner, so back goes to HomeFragment only
            // while the fragment is at least started, and the callback is dropped when it is
            // destroyed.
            activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    replaceFragment(HomeFragment(), 0, null, null)
                }
            })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val slideListener = SlideListener()
        requireView().fragment_qr_code_wrap.addPanelSlideListener(slideListener.onSlideListener(requireContext(), requireView().fragment_qr_panel_state_img))
        try {
            // Each language has its own stored list, for example "qrCode" plus "en". If loading
            // throws, the method returns before initAdapter, so neither the camera nor the list is
            // set up.
            qrCodeArray = preferences.getPointArray("qrCode"+preferences.getString("CURRENTLANG"))
            // After 500 ms the fragment may have lost its view, so the progress-bar check keeps
            // the camera from opening on a dead view.
            Handler().postDelayed({
                if(this.view?.list_fragment_progress_bar != null) {
                    requireView().list_fragment_progress_bar.visibility = View.VISIBLE
                    openCamera()
                }
            }, 500)
        } catch(e: Error) {
            return
        } catch(e: Exception) {
            return
        }

        initAdapter()
    }

    private fun openCamera() {
        Dexter.withContext(context).withPermission(
            Manifest.permission.CAMERA
        ).withListener(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                Log.e("Permission", "Granted")
                initBarCodeScan()
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                Log.e("Permission", "Denied")
                // Denial requests the permission again straight away, so this repeats until it is
                // granted or denied for good.
                if (!response.isPermanentlyDenied) openCamera()
            }

            // Continues the request without showing any rationale to the user.
            override fun onPermissionRationaleShouldBeShown(
                permission: PermissionRequest?,
                token: PermissionToken?
            ) {
                Log.e("Permission", "RationaleShouldBeShown")
                token?.continuePermissionRequest()
            }
        }).check()
    }

    /**
     * decodeSingle delivers only one result. Every path through barcodeResult therefore schedules
     * initBarCodeScan again to keep scanning. Camera id 0 is requested before resume starts the
     * preview.
     */
    internal fun initBarCodeScan() {
        try {
            requireView().list_fragment_progress_bar.visibility = View.GONE
            requireView().list_fragment_qr_scanner_view.visibility = View.VISIBLE

            val settings = CameraSettings()
            settings.requestedCameraId = 0
            requireView().list_fragment_qr_scanner_view.barcodeView.cameraSettings = settings
            requireView().list_fragment_qr_scanner_view.resume()
            requireView().list_fragment_qr_scanner_view.decodeSingle(object : BarcodeCallback {
                override fun barcodeResult(result: BarcodeResult) {
                    // A non-empty point list decides whether non-link codes are matched against
                    // points or just skipped.
                    if (qrCodeArray.size > 0) {
                        if(result.toString().startsWith("www") || result.toString().startsWith("http://") || result.toString().startsWith("https://")) {
                            Events.openURL(result.toString(), context!!)
                            requireView().list_fragment_qr_scanner_view.pause()
                            // Scanning resumes after 1000 ms, but only if the view still exists.
                            Handler().postDelayed({
                                if (view != null) initBarCodeScan()
                            }, 1000)
                        } else {
                            // Non-link codes open the point whose QR code matches
                            qrCodeArray.forEach {
                                // Every point is checked. If two points share the same qrCode,
                                // both detail fragments are added and both titles are set in turn.
                                if (it.qrCode == result.toString()) {
                                    // The point's id must be non-null here. It is used as the
                                    // position for the detail fragment within qrCodeArray.
                                    addFragment(FragmentDetail(), it.id!!, this@FragmentQRCode, qrCodeArray)
                                    getMainActivity()!!.setTitle(it.name!!)
                                    scanQR(it)
                                }
                            }
                            requireView().list_fragment_qr_scanner_view.pause()
                            // After 100 ms the scan restarts and the list below is rebuilt from
                            // preferences, so it reflects the stored scans.
                            Handler().postDelayed({
                                if (view != null) {
                                    initBarCodeScan()
                                    initAdapter()
                                }
                            }, 100)
                        }
                    } else {
                        if (result.toString().startsWith("www") || result.toString().startsWith("http://") || result.toString().startsWith("https://")) {
                            Events.openURL(result.toString(), context!!)
                            requireView().list_fragment_qr_scanner_view.pause()
                            Handler().postDelayed({
                                if (view != null) initBarCodeScan()
                            }, 1000)
                        } else {
                            // No point list is loaded, so the code is dropped without pausing, and
                            // scanning restarts after 100 ms.
                            Handler().postDelayed({
                                if (view != null) initBarCodeScan()
                            }, 100)
                        }
                    }


                }

                override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

                }
            })
        } catch (e: IllegalStateException) {
            // Any failure, including Error, leaves the progress bar showing and the scanner
            // hidden. Nothing retries on its own.
            requireView().list_fragment_progress_bar.visibility = View.VISIBLE
            requireView().list_fragment_qr_scanner_view.visibility = View.GONE
        } catch (e: IOException) {
            requireView().list_fragment_progress_bar.visibility = View.VISIBLE
            requireView().list_fragment_qr_scanner_view.visibility = View.GONE
        } catch (e: IllegalArgumentException) {
            requireView().list_fragment_progress_bar.visibility = View.VISIBLE
            requireView().list_fragment_qr_scanner_view.visibility = View.GONE
        } catch (e: SecurityException) {
            requireView().list_fragment_progress_bar.visibility = View.VISIBLE
            requireView().list_fragment_qr_scanner_view.visibility = View.GONE
        } catch (e: Exception) {
            requireView().list_fragment_progress_bar.visibility = View.VISIBLE
            requireView().list_fragment_qr_scanner_view.visibility = View.GONE
        } catch (e: Error) {
            requireView().list_fragment_progress_bar.visibility = View.VISIBLE
            requireView().list_fragment_qr_scanner_view.visibility = View.GONE
        }

    }

    /**
     * Builds the list from the "QrScanArray" preference. An empty array only hides the
     * RecyclerView and leaves any previous adapter in place.
     */
    fun initAdapter() {
        val array = preferences.getPointArray("QrScanArray")
        if(array.size > 0) {

            for (index in 0 until array.size) {
                // Planner membership is matched by name, so two points with the same name share
                // the same isAdded state.
                array[index].isAdded = haveInPlanner(array[index].name)
            }
            val myDataset: ArrayList<PointArray> = ArrayList()
            // Sorted by scanData, largest first. Values 5, 9, 2 are shown as 9, 5, 2. The listener
            // closures below capture this copy, so positions refer to the sorted order.
            myDataset.addAll(array.sortedByDescending { it.scanData })

            val clickListener = object : ListAdapter.Listener {
                override fun onSelect(index: Int, title: String) {
                    // The adapter's index is passed as the position into myDataset. Any playing
                    // audio is stopped before the detail opens.
                    addFragment(FragmentDetail(), index, this@FragmentQRCode, myDataset)
                    getMainActivity()!!.setTitle(title)
                    PlayAudioManager.killMediaPlayer()
                }

                override fun onMapClick(point: PointArray?, title: String) {
                    // The map view is addressed by the point's id rather than its list position,
                    // so the point and its id must be non-null.
                    addFragment(FragmentMapDetail(), point!!.id!!, this@FragmentQRCode, myDataset)
                    PlayAudioManager.killMediaPlayer()
                }

                override fun onPlannerAdd(point: PointArray?) {
                    addToPlanner(point)
                }
                override fun onPlannerRemove(point: PointArray?) {
                    removeFromPlanner(point)
                }

                override fun onDistanceClick(point: PointArray?) {
                    // Navigation starts only when both coordinates are present; otherwise the
                    // click does nothing.
                    if(point!!.latitude != null && point.longitude != null) {
                        Events.openNav(context!!, LatLng(point.latitude!!, point.longitude!!))
                    }
                }
            }

            // Network availability is checked once, when the adapter is built, and is not updated
            // later.
            adapter = ListAdapter(clickListener, myDataset, requireContext(), AvailableNetwork().verifyAvailableNetwork(getMainActivity()!!))
            requireView().fragment_qr_code_list_rv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            requireView().fragment_qr_code_list_rv.setHasFixedSize(true)
            requireView().fragment_qr_code_list_rv.adapter = adapter
            requireView().fragment_qr_code_list_rv.visibility = View.VISIBLE
        } else {
            requireView().fragment_qr_code_list_rv.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // The safe call skips pausing when the view is already gone by onDestroy.
        view?.list_fragment_qr_scanner_view?.pause()
        Log.e(TAG, "onDestroy")

        super.onDestroy()
    }
    override fun onStop() {
        // Pausing here stops the camera while the fragment is not visible. The scan loop restarts
        // only through initBarCodeScan.
        if (requireView().list_fragment_qr_scanner_view != null) {
            requireView().list_fragment_qr_scanner_view.pause()
        }
        Log.e(TAG, "onStop")
        super.onStop()
    }
    override fun onLowMemory() {
        // Releases the camera preview under memory pressure in the same way as onStop.
        if (requireView().list_fragment_qr_scanner_view != null) {
            requireView().list_fragment_qr_scanner_view.pause()
        }
        Log.e(TAG, "onLowMemory")
        super.onLowMemory()
    }
    override fun onDestroyView() {
        if (requireView().list_fragment_qr_scanner_view != null) {
            requireView().list_fragment_qr_scanner_view.pause()
        }
        // The adapter exists only if initAdapter found a non-empty array, so the initialization
        // check prevents a lateinit access error.
        if (::adapter.isInitialized) adapter.disposable.clear()
        Log.e(TAG, "onDestroyView")
        super.onDestroyView()
    }
}
