/*
 * Shows one point of the current quest: its name and image, an optional gallery, an HTML
 * description, link buttons for Facebook, web and phone, and a three-answer question. onShown must
 * run before onCreate, because onCreate looks the point up in currentQuest by the id that onShown
 * stores in position. onViewCreated then fills the layout from that point. Answers live in
 * preferences as two slots per point, mirrored in prefAnswer1 and prefAnswer2. onAnswer writes
 * those slots, awards quest points, stores unlocked point ids and sets the global updateQuest and
 * updateQuestList flags, while setBackgrounds redraws the answer buttons from that state on load
 * and after each answer.
 */
package pl.renbelio.ilawskie_guide.fragment.quest

import android.Manifest
import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.stfalcon.frescoimageviewer.ImageViewer
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.currentQuest
import pl.renbelio.ilawskie_guide.fragment.adapters.ImageSliderAdapter
import pl.renbelio.ilawskie_guide.models.Gallery
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.models.QuestPoint
import pl.renbelio.ilawskie_guide.updateQuest
import pl.renbelio.ilawskie_guide.updateQuestList
import pl.renbelio.ilawskie_guide.utils.Events
import pl.renbelio.ilawskie_guide.utils.Image

class FragmentQuestDetail : BaseFragment() {

    companion object {
        private val TAG = FragmentQuestDetail::class.java.simpleName
    }

    override fun getLayout() = R.layout.fragment_quest_detail

    /**
     * Holds the id of the point to show, not a list index, since onCreate matches it against
     * QuestPoint.id. It stays -1 until onShown sets it.
     */
    private var position: Int? = -1
    private var back: BaseFragment? = null
    /**
     * Gallery whose id equals the point's gallery field, or null when preferences hold none; all
     * gallery setup is skipped while it is null.
     */
    private var gallery: Gallery? = null
    private lateinit var imageSliderAdapter: ImageSliderAdapter
    private lateinit var item: QuestPoint
    /**
     * Kept so the dialog's negative button can dismiss it; each buildCallDialog call replaces it.
     */
    private var dialogCall: AlertDialog? = null

    /**
     * Index of the correct answer, 0, 1 or 2, matching the positions onAnswer gets from buttons A,
     * B and C; -1 until initQuest reads the point.
     */
    private var correct: Int = -1
    /**
     * First and second attempts, each an answer index or -1 when not yet given; a question allows
     * at most two attempts, since onAnswer only fills free slots.
     */
    private var prefAnswer1: Int = -1
    private var prefAnswer2: Int = -1


    /**
     * Throws if back is null. The id is logged at error level.
     */
    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        this.back = back!!
        this.position = position
        Log.e(TAG, position.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Takes the first point whose id equals position; throws if currentQuest, its point list
        // or a matching point is missing, which is why onShown has to run first.
        item = currentQuest!!.pointArray!!.filter {
            it.id == position
        }[0]

        getMainActivity()!!.setTitle(item.name)

        // A back press removes this fragment through BaseFragment's removeFragment; the callback
        // is tied to this fragment's lifecycle and goes away with it.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                removeFragment(this@FragmentQuestDetail)
            }
        })

        loadCurrentGallery()

        // Fresco is set up with progressive JPEG decoding and downsampling before onViewCreated
        // wires any gallery that opens the Fresco-based ImageViewer. It runs again on every
        // onCreate.
        val config = ImagePipelineConfig.newBuilder(context)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleEnabled(true)
            .build()
        Fresco.initialize(context, config)

    }

    /**
     * Scans every stored gallery; if several share the id the last one wins, and no match leaves
     * gallery null.
     */
    private fun loadCurrentGallery() {
        preferences.getGalleryArray().forEach {
            if (it.id == item.gallery) {
                gallery = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.fragment_quest_detail_name).text = item.name
        Image.loadQuestPointImage(
            item,
            requireContext(),
            requireView().findViewById(R.id.fragment_quest_detail_image),
            requireView().findViewById(R.id.fragment_quest_detail_image_progress),
            requireView().findViewById(R.id.fragment_quest_detail_image),
            false
        )

        // 1 puts a gallery button at the top and 2 a horizontal slider at the bottom; any other
        // value, or a null gallery, shows neither.
        when (item.galleryPosition) {
            1 -> {
                if (gallery != null) {
                    initGalleryTop()
                }
            }
            2 -> {
                if (gallery != null) {
                    initGalleryBottom()
                }
            }
        }

        // A point without a description hides the WebView so it takes no space.
        if (item.desc != null) {
            initWebView(
                requireView().findViewById(R.id.fragment_quest_detail_web_view),
                requireContext(),
                item.desc!!
            )
        } else {
            requireView().findViewById<WebView>(R.id.fragment_quest_detail_web_view).visibility =
                View.GONE
        }

        // initQuest runs last, after the layout is filled, and its setBackgrounds call works on
        // the question buttons from that layout.
        initButtons()

        initQuest()
    }

    private fun initQuest() {
        requireView().findViewById<TextView>(R.id.fragment_quest_detail_quest).text =
            item.question
        requireView().findViewById<Button>(R.id.fragment_quest_detail_a).text =
            item.answerA
        requireView().findViewById<Button>(R.id.fragment_quest_detail_b).text =
            item.answerB
        requireView().findViewById<Button>(R.id.fragment_quest_detail_c).text =
            item.answerC

        // Restores earlier attempts so a reopened point shows its previous state; correctAnswer
        // must be non-null or this throws.
        prefAnswer1 = preferences.getAnswer1(item.id!!)
        prefAnswer2 = preferences.getAnswer2(item.id!!)
        correct = item.correctAnswer!!

        // The buttons pass the fixed indices 0, 1 and 2, which are compared with correct and
        // stored as attempts.
        requireView().findViewById<Button>(R.id.fragment_quest_detail_a).setOnClickListener {
            onAnswer(0)
        }

        requireView().findViewById<Button>(R.id.fragment_quest_detail_b).setOnClickListener {
            onAnswer(1)
        }

        requireView().findViewById<Button>(R.id.fragment_quest_detail_c).setOnClickListener {
            onAnswer(2)
        }

        setBackgrounds()

    }

    /**
     * Runs in order: score, record the attempt, redraw, then lock the buttons and unlock further
     * points when finished. Scoring checks the slots before the attempt is written, so a correct
     * first try, with prefAnswer1 still -1, earns 5 points and a correct second try earns 2.
     */
    private fun onAnswer(position: Int) {
        updateQuest = true
        updateQuestList = true

        if (correct == position) {
            preferences.setCorrectAnswer(item.id!!)
            // Points are kept per quest under "USER_POINTS" followed by the quest id.
            val points = preferences.getInt("USER_POINTS" + currentQuest!!.id)

            if (prefAnswer1 < 0) {
                preferences.putInt("USER_POINTS" + currentQuest!!.id, points + 5)
            } else if (prefAnswer2 < 0) {
                preferences.putInt("USER_POINTS" + currentQuest!!.id, points + 2)
            }
        }

        // Fills the first empty slot; when both slots are used, the answer is not stored.
        if (prefAnswer1 < 0) {
            prefAnswer1 = position
            preferences.setAnswer1(item.id!!, position)
        } else if (prefAnswer2 < 0) {
            prefAnswer2 = position
            preferences.setAnswer2(item.id!!, position)
        }

        setBackgrounds()

        try {
            // The question ends on a correct answer or after two attempts. Example: with correct
            // 1, trying 0 then 2 gives prefAnswer1 0 and prefAnswer2 2, so it ends with no points
            // and still unlocks the next points.
            if (correct == position || (prefAnswer1 >= 0 && prefAnswer2 >= 0)) {
                requireView().findViewById<Button>(R.id.fragment_quest_detail_a).isClickable = false
                requireView().findViewById<Button>(R.id.fragment_quest_detail_b).isClickable = false
                requireView().findViewById<Button>(R.id.fragment_quest_detail_c).isClickable = false


                val unlockPoints = ArrayList<String>()

                // A single-character value is taken as one id; anything longer is split on commas,
                // so "3,7" unlocks "3" and "7". A null unlockPoint throws into the catch below, so
                // no ids are saved.
                if (item.unlockPoint!!.length == 1) {
                    unlockPoints.add(item.unlockPoint!!)
                } else {
                    unlockPoints.addAll(item.unlockPoint!!.split(","))
                }


                // The new ids are appended to the list already stored for this quest under
                // "unlock_point" followed by the quest id, and the whole list is written back.
                val array = preferences.getUnlockPoints("unlock_point${currentQuest!!.id}")
                array.addAll(unlockPoints)

                //save unlock point
                preferences.putUnlockPoints(
                    "unlock_point${currentQuest!!.id}",
                    array
                )
            }
        } catch (e: Exception) {
            // failures while unlocking points are ignored
        } catch (e: Error) {
        }
    }

    /**
     * The question counts as done once the first attempt was correct or a second attempt exists.
     * Each button stays enabled only while the question is not done and its index has not been
     * tried. Backgrounds: the correct drawable on the right answer once it was tried, the
     * incorrect drawable on each wrong answer tried, the default otherwise. Example: correct 2,
     * prefAnswer1 0, prefAnswer2 -1 leaves A disabled with the incorrect drawable and B and C
     * enabled with the default one.
     */
    private fun setBackgrounds() {
        //set background
        val doneQuestion = correct == prefAnswer1 || prefAnswer2 >= 0

        Log.d(
            "Details",
            "correct $correct; prefAnswer1 $prefAnswer1; prefAnswer2 $prefAnswer2; doneQuestion $doneQuestion"
        )

        // A button is on only while the question is still open and that answer has not been
        // tried.
        val enableA = !doneQuestion && (0 != prefAnswer1 && 0 != prefAnswer2)
        val enableB = !doneQuestion && (1 != prefAnswer1 && 1 != prefAnswer2)
        val enableC = !doneQuestion && (2 != prefAnswer1 && 2 != prefAnswer2)

        requireView().findViewById<Button>(R.id.fragment_quest_detail_a).isEnabled =
            enableA
        requireView().findViewById<Button>(R.id.fragment_quest_detail_b).isEnabled =
            enableB
        requireView().findViewById<Button>(R.id.fragment_quest_detail_c).isEnabled =
            enableC

        // The last two branches both give the default drawable, so enabled and disabled untried
        // buttons look the same.
        requireView().findViewById<Button>(R.id.fragment_quest_detail_a).background =
            when {
                correct == 0 && (correct == prefAnswer1 || correct == prefAnswer2) -> {//correct
                    resources.getDrawable(R.drawable.button_correct)
                }
                correct != 0 && (0 == prefAnswer1 || 0 == prefAnswer2) -> {//incorrect
                    resources.getDrawable(R.drawable.button_incorrect)
                }
                requireView().findViewById<Button>(R.id.fragment_quest_detail_a).isEnabled -> {
                    resources.getDrawable(R.drawable.button_default)
                }
                else -> {
                    resources.getDrawable(R.drawable.button_default)
                }
            }

        requireView().findViewById<Button>(R.id.fragment_quest_detail_b).background =
            when {
                correct == 1 && (correct == prefAnswer1 || correct == prefAnswer2) -> {//correct
                    resources.getDrawable(R.drawable.button_correct)
                }
                correct != 1 && (1 == prefAnswer1 || 1 == prefAnswer2) -> {//incorrect
                    resources.getDrawable(R.drawable.button_incorrect)
                }
                requireView().findViewById<Button>(R.id.fragment_quest_detail_b).isEnabled -> {
                    resources.getDrawable(R.drawable.button_default)
                }
                else -> {
                    resources.getDrawable(R.drawable.button_default)
                }
            }

        requireView().findViewById<Button>(R.id.fragment_quest_detail_c).background =
            when {
                correct == 2 && (correct == prefAnswer1 || correct == prefAnswer2) -> {//correct
                    resources.getDrawable(R.drawable.button_correct)
                }
                correct != 2 && (2 == prefAnswer1 || 2 == prefAnswer2) -> {//incorrect
                    resources.getDrawable(R.drawable.button_incorrect)
                }
                requireView().findViewById<Button>(R.id.fragment_quest_detail_c).isEnabled -> {
                    resources.getDrawable(R.drawable.button_default)
                }
                else -> {
                    resources.getDrawable(R.drawable.button_default)
                }
            }
    }

    /**
     * Opens a full-screen viewer over the gallery's images, starting at the given index, on the
     * primary dark background colour.
     */
    private fun initImageViewer(position: Int) {
        ImageViewer.Builder(context, gallery!!.gallery)
            .setStartPosition(position)
            .setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            .show()
    }

    /**
     * Top layout: a single button that opens the viewer at the first image.
     */
    private fun initGalleryTop() {
        requireView().findViewById<ImageView>(R.id.fragment_quest_detail_gallery_button).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.fragment_quest_detail_gallery_button)
            .setOnClickListener {
                initImageViewer(0)
            }
    }

    /**
     * Bottom layout: a horizontal list of the gallery's images, where selecting one opens the
     * viewer at that index. Throws if the gallery has no image list.
     */
    private fun initGalleryBottom() {
        requireView().findViewById<FrameLayout>(R.id.fragment_quest_detail_bottom_slider_wrap).visibility =
            View.VISIBLE

        imageSliderAdapter = ImageSliderAdapter(
            object : ImageSliderAdapter.Listener {
                override fun onSelected(position: Int) {
                    initImageViewer(position)
                }
            },
            gallery!!.gallery!!, requireContext()
        )

        val layoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.fragment_quest_detail_bottom_image_rv).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.fragment_quest_detail_bottom_image_rv).setHasFixedSize(
            true
        )
        requireView().findViewById<RecyclerView>(R.id.fragment_quest_detail_bottom_image_rv).adapter =
            imageSliderAdapter
    }


    /**
     * A link value of null or "0" hides its button. buttonCount counts the buttons that remain
     * visible.
     */
    private fun initButtons() {
        // For example, with the Facebook and web links null or "0" and a phone link set,
        // buttonCount ends at 1.
        var buttonCount = 0
        if (item.linkFacebook != "0") {
            if (item.linkFacebook != null) {
                requireView().findViewById<ImageView>(R.id.fragment_quest_detail_facebook_button).setOnClickListener {
                    Events.openURL(item.linkFacebook, requireContext())
                }
                buttonCount += 1
            } else {
                requireView().findViewById<ImageView>(R.id.fragment_quest_detail_facebook_button).visibility =
                    View.GONE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.fragment_quest_detail_facebook_button).visibility =
                View.GONE
        }

        if (item.linkWww != "0") {
            if (item.linkWww != null) {
                requireView().findViewById<ImageView>(R.id.fragment_quest_detail_www_button)
                    .setOnClickListener {
                        Events.openURL(item.linkWww, requireContext())
                    }
                buttonCount += 1
            } else {
                requireView().findViewById<ImageView>(R.id.fragment_quest_detail_www_button).visibility =
                    View.GONE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.fragment_quest_detail_www_button).visibility =
                View.GONE
        }

        if (item.linkPhone != "0") {
            if (item.linkPhone != null) {
                requireView().findViewById<ImageView>(R.id.fragment_quest_detail_phone_button)
                    .setOnClickListener {
                        // Dexter asks for CALL_PHONE; whether it is granted or denied, the same
                        // call dialog follows, so the number is shown either way.
                        Dexter.withContext(context)
                            .withPermission(Manifest.permission.CALL_PHONE)
                            .withListener(object : PermissionListener {
                                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                    Log.e("Permission", "Granted")
                                    buildCallDialog(item.linkPhone!!)
                                }

                                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                                    Log.e("Permission", "Denied")
                                    buildCallDialog(item.linkPhone!!)
                                }

                                // The request goes on without showing a rationale to the user.
                                override fun onPermissionRationaleShouldBeShown(
                                    permission: PermissionRequest?,
                                    token: PermissionToken?
                                ) {
                                    Log.e("Permission", "RationaleShouldBeShown")
                                    token?.continuePermissionRequest()
                                }
                            })
                            .check()
                    }
                buttonCount += 1
            } else {
                requireView().findViewById<ImageView>(R.id.fragment_quest_detail_phone_button).visibility =
                    View.GONE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.fragment_quest_detail_phone_button).visibility =
                View.GONE
        }


        // With exactly one visible link, all three icons are drawn with FIT_START.
        if (buttonCount == 1) {
            requireView().findViewById<ImageView>(R.id.fragment_quest_detail_facebook_button).scaleType =
                ImageView.ScaleType.FIT_START
            requireView().findViewById<ImageView>(R.id.fragment_quest_detail_www_button).scaleType =
                ImageView.ScaleType.FIT_START
            requireView().findViewById<ImageView>(R.id.fragment_quest_detail_phone_button).scaleType =
                ImageView.ScaleType.FIT_START
        }

    }

    /**
     * Shows the number in a custom dialog; the positive button passes it to Events.makeCall and
     * the negative one closes the dialog.
     */
    fun buildCallDialog(number: String) {
        val builder = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.dialog_call, null)
        builder.setView(view)

        view.findViewById<TextView>(R.id.dialog_call_number).setText(number)

        view.findViewById<Button>(R.id.dialog_call_button_negative).setOnClickListener {
            dialogCall!!.dismiss()
        }

        view.findViewById<Button>(R.id.dialog_call_button_positive).setOnClickListener {
            Events.makeCall(number, requireContext())
        }

        // dialogCall is assigned before show so that the negative button's listener, which runs
        // later, can reach it.
        dialogCall = builder.create()
        dialogCall!!.show()
    }
}
