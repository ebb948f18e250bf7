/*
 * Shows the detail screen for one point picked from a list that the host passes in. onShown must
 * run before onCreate, because it stores the list, the selected id and the fragment to return to,
 * and onCreate reads all three. onCreate then finds the matching item, loads its gallery from
 * preferences and initializes Fresco. onViewCreated fills the views from that item and shows the
 * map, distance, gallery and link controls only when the item's fields call for them. The phone
 * button goes through a permission check and then opens a call dialog.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.Manifest
import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.google.android.gms.maps.model.LatLng
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.stfalcon.frescoimageviewer.ImageViewer

import kotlinx.android.synthetic.main.dialog_call.view.*
import kotlinx.android.synthetic.main.fragment_detail.*

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.fragment.adapters.ImageSliderAdapter
import pl.renbelio.ilawskie_guide.models.Gallery
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.utils.Events
import pl.renbelio.ilawskie_guide.utils.Image

class FragmentDetail : BaseFragment() {
    override fun getLayout() = R.layout.fragment_detail

    /**
     * Set only in onCreate, and only when some list element's id equals position; if none matches,
     * the first read in loadCurrentGallery throws UninitializedPropertyAccessException.
     */
    lateinit var item: PointArray
    private var gallery: Gallery? = null
    private var dialogCall: AlertDialog? = null
    private lateinit var imageSliderAdapter: ImageSliderAdapter
    private lateinit var back: BaseFragment
    /**
     * Compared with PointArray.id in onCreate, so it holds an item id rather than a list index.
     */
    private var position: Int? = -1
    private lateinit var array: ArrayList<PointArray>

    /**
     * The !! unwrapping means a null back or array throws here instead of later.
     */
    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        this.back = back!!
        this.array = array!!
        this.position = position
        Log.e(TAG, position.toString())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The loop does not stop at the first hit, so with duplicate ids the last matching element
        // becomes item.
        array.forEach {
            if (it.id == position) {
                item = it
            }
        }


        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Fragment.toString begins with the class's simple name, and "FragmentPlanner" is
                // 15 characters long, so this is true when back is that class; any other back
                // fragment just removes this one.
                if (back.toString().take(15) == "FragmentPlanner")
                    replaceFragment(back, 9, null, null)
                else
                    removeFragment(this@FragmentDetail)
            }
        })

        // Reads item.gallery, so it has to come after the loop that assigns item.
        loadCurrentGallery()

        val config = ImagePipelineConfig.newBuilder(context)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleEnabled(true)
            .build()

        // Runs before any view is created, so Fresco is ready when the slider and ImageViewer
        // later load gallery images.
        Fresco.initialize(context, config)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fragment_detail_name.text = item.name

        // Any nonzero isMap shows the map entry; the map fragment gets this item's id, this
        // fragment as its back target and the same list.
        if (item.isMap != 0) {
            fragment_detail_wrap_map.visibility = VISIBLE
            fragment_detail_wrap_map.setOnClickListener {

                val fragment = FragmentMapDetail()
                addFragment(fragment, item.id!!, this, array)
            }
        }

        fragment_detail_wrap_share.visibility = VISIBLE
        fragment_detail_wrap_share.setOnClickListener {
            Events.share(requireContext(), item.name!!)

        }

        Image.loadItemImage(
            item,
            requireContext(),
            fragment_detail_image,
            fragment_detail_image_progress,
            fragment_detail_image,
            false
        )


        // Value 1 gives a button that opens the full viewer at index 0, and value 2 gives a
        // horizontal thumbnail strip; any other value, or a gallery that was not found, leaves
        // both hidden.
        when (item.galleryPosition) {
            1 -> if (gallery != null) initGalleryTop()
            2 -> if (gallery != null) initGalleryBottom()
        }


        if (item.desc != null)
            // The description is wrapped in a minimal page whose viewport meta tag makes the
            // content scale to the device width.
            initWebView(
                fragment_detail_web_view, requireContext(),
                "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'></head>  <body>" + item.desc!! + "</body></html>"
            )

        else fragment_detail_web_view.visibility = GONE


        // Unlike the map check, only exactly 1 enables this; a tap with either coordinate missing
        // does nothing.
        if (item.isDistance == 1) {
            fragment_detail_dist_img.visibility = VISIBLE
            fragment_detail_dist_img.setOnClickListener {
                if (item.latitude != null && item.longitude != null)
                    Events.openNav(requireContext(), LatLng(item.latitude!!, item.longitude!!))
            }
        }

        initButtons()


    }

    private fun initGalleryTop() {
        fragment_detail_gallery_button.visibility = VISIBLE
        fragment_detail_gallery_button.setOnClickListener {
            initImageViewer(0)
        }
    }

    private fun initGalleryBottom() {

        fragment_detail_bottom_slider_wrap.visibility = VISIBLE

        // The adapter reports the tapped thumbnail's index, so the viewer opens on that same
        // image.
        imageSliderAdapter =
            ImageSliderAdapter(
                object :
                    ImageSliderAdapter.Listener {
                    override fun onSelected(position: Int) {
                        initImageViewer(position)

                    }

                },
                gallery!!.gallery!!,
                requireContext()
            )


        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        fragment_detail_bottom_image_rv.layoutManager = layoutManager
        fragment_detail_bottom_image_rv.setHasFixedSize(true)
        fragment_detail_bottom_image_rv.adapter = imageSliderAdapter

    }

    /**
     * Picks the saved gallery whose id equals item.gallery, with the last match winning; if
     * nothing matches, gallery stays null and onViewCreated skips all gallery UI.
     */
    private fun loadCurrentGallery() {
        preferences.getGalleryArray().forEach {
            if (it.id == item.gallery)
                gallery = it
        }
    }

    /**
     * gallery!! holds here because both callers are only set up after a null check in
     * onViewCreated.
     */
    private fun initImageViewer(startPosition: Int) {
        ImageViewer.Builder(context, gallery!!.gallery)
            .setStartPosition(startPosition)
            .setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            .show()
    }


    private fun initButtons() {
        // A link counts as present unless it is null or the string "0"; absent links hide their
        // button instead of adding a listener.
        var buttonCount = 0

        if (item.linkFacebook != "0" && item.linkFacebook != null) {
            buttonCount++
            fragment_detail_facebook_button.setOnClickListener {
                Events.openURL(item.linkFacebook, requireContext())
            }
        } else {
            fragment_detail_facebook_button.visibility = GONE
        }

        if (item.linkWww != "0" && item.linkWww != null) {
            buttonCount++
            fragment_detail_www_button.setOnClickListener {
                Events.openURL(item.linkWww, requireContext())
            }
        } else {
            fragment_detail_www_button.visibility = GONE
        }

        if (item.linkPhone != "0" && item.linkPhone != null) {
            buttonCount++
            fragment_detail_phone_button.setOnClickListener {
                // Dexter checks CALL_PHONE on every tap. Granted and denied both open the same
                // dialog, so the dialog appears in either case.
                Dexter.withContext(context)
                    .withPermission(Manifest.permission.CALL_PHONE).withListener(object :
                        PermissionListener {

                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            Log.e("Permission", "Granted")
                            buildCallDialog(item.linkPhone!!)
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse) {
                            Log.e("Permission", "Denied")
                            buildCallDialog(item.linkPhone!!)
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permission: PermissionRequest?,
                            token: PermissionToken?
                        ) {
                            Log.e("Permission", "RationaleShouldBeShown")
                            // Continuing the request lets the system permission prompt show
                            // without first displaying any rationale UI.
                            token?.continuePermissionRequest()
                        }

                    }).check()
            }
        } else {
            fragment_detail_phone_button.visibility = GONE
        }

        // With exactly one visible button, all three switch to FIT_START so the remaining icon
        // aligns to the start; the hidden ones are unaffected because they are GONE.
        when (buttonCount) {
            1 -> {
                fragment_detail_facebook_button.scaleType = ImageView.ScaleType.FIT_START
                fragment_detail_www_button.scaleType = ImageView.ScaleType.FIT_START
                fragment_detail_phone_button.scaleType = ImageView.ScaleType.FIT_START
            }

        }
    }

    /**
     * Each call inflates and builds a new dialog and overwrites dialogCall, so the negative button
     * dismisses the most recently shown one.
     */
    fun buildCallDialog(number: String) {
        val alert = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.dialog_call, null)
        alert.setView(view)
        view.dialog_call_number.text = number

        view.dialog_call_button_negative.setOnClickListener {
            dialogCall!!.dismiss()
        }
        // The positive button starts the call but leaves the dialog open.
        view.dialog_call_button_positive.setOnClickListener {
            Events.makeCall(number, requireContext())

        }

        dialogCall = alert.create()
        dialogCall!!.show()
    }

    companion object {
        /**
         * Used as the log tag in onShown.
         */
        private val TAG = FragmentDetail::class.java.simpleName
    }

}
