/*
 * Drives the app through taps on the stub server's data. It opens categories from the home grid
 * and checks point list rows: their texts, the track colour, and which buttons show. It also
 * checks the audio player across rows and when leaving the list, the navigation, share, link and
 * call intents, and the image viewer opened from a detail. The helpers wrap Robolectric: idle runs
 * the main looper, row waits until a position is laid out, and started pops the next intent the
 * app fired. Every test begins with launch, so Preferences hold the server's data first.
 */
package pl.renbelio.ilawskie_guide

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView


import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

import java.time.Duration

import pl.renbelio.ilawskie_guide.AppRun.answerPrompt
import pl.renbelio.ilawskie_guide.AppRun.launch
import pl.renbelio.ilawskie_guide.AppRun.server
import pl.renbelio.ilawskie_guide.AppRun.waitFor
import pl.renbelio.ilawskie_guide.fragment.FragmentDetail
import pl.renbelio.ilawskie_guide.fragment.FragmentList
import pl.renbelio.ilawskie_guide.fragment.FragmentMapDetail
import pl.renbelio.ilawskie_guide.landing.MainActivity
import pl.renbelio.ilawskie_guide.utils.PlayAudioManager

/**
 * Point lists (audio, navigation, map) and point details (links, share, call, gallery).
 */
@RunWith(AppRunner::class)
class ListDetailTest {
    /**
     * Every data source the shadow media player was asked to prepare, in order, so last() is the
     * most recent track.
     */
    private val played = ArrayList<DataSource>()

    /**
     * Advances the main looper clock by ms (100 by default), running every message and delay that
     * falls due in that time.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * The fragment now in the navigation container. The !! makes a missing one fail the test at
     * once.
     */
    private fun MainActivity.top() = supportFragmentManager.findFragmentById(R.id.main_activity_navigation)!!
    private fun MainActivity.title() = findViewById<TextView>(R.id.main_activity_title).text.toString()
    /**
     * Pops the next intent the app started, so each check sees only the newest hand-off. It is
     * null when nothing was started.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity

    /**
     * Rows exist only after layout, so this keeps running the looper until position i has a view
     * holder. It gives up after waitFor's ten seconds.
     */
    private fun RecyclerView.row(i: Int): View = waitFor { findViewHolderForAdapterPosition(i) }.itemView

    /** Home card, then the category row on its grid. */
    private fun open(main: MainActivity, card: Int, category: Int) {
        // Each click is followed by idle, so the fragment transaction commits before the next
        // lookup reads the top fragment.
        main.findViewById<RecyclerView>(R.id.fragment_rv).row(card).performClick()
        idle()
        main.top().requireView().findViewById<RecyclerView>(R.id.fragment_rv).row(category).performClick()
        idle()
    }

    /**
     * The point list inside the top fragment. It only resolves while FragmentList is on top.
     */
    private fun MainActivity.rows() = top().requireView().findViewById<RecyclerView>(R.id.fragment_list_rv)

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The drawable resource the icon was created from, used to tell the play and pause icons
     * apart.
     */
    private fun ImageView.icon() = shadowOf(drawable).createdFromResId

    /** The image viewer dialog's pages and the one it shows. */
    private fun viewerPage(): Pair<Int, Int> {
        // The viewer dialog's content view holds the page RecyclerView as its first child.
        val pages = (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as RecyclerView
        idle()
        // For example, 3 to 0 means three images, with the first one showing.
        return pages.adapter!!.itemCount to (pages.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    @Test
    fun listShowsPointsWithTheirActionsAndPlaysAudio() {
        // Every prepared track reports a length of 125,000 ms (2:05) and is recorded in played.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(125_000, 0) }
        val main = launch("en")
        open(main, 1, 0) // Trails, Cycling trails
        assertEquals(FragmentList::class.java, main.top().javaClass)
        val trail = main.rows().row(0)
        val loop = main.rows().row(1)
        assertEquals("Round Jeziorak trail", trail.findViewById<TextView>(R.id.item_list_name).text)
        assertEquals("Route length: 12.5 km", trail.findViewById<TextView>(R.id.item_list_sub_title1).text)
        // ColorDrawable reports the colour with full alpha, so the track colour is compared as
        // 0xFF followed by its RGB.
        assertEquals(0xFFE53935.toInt(), (trail.findViewById<View>(R.id.item_list_sub_title2).background as ColorDrawable).color)
        assertFalse(loop.shown(R.id.item_list_sub_title2)) // "red-ish" is no colour
        // The first trail shows both the map and the distance buttons, while the forest loop has
        // no distance button.
        assertTrue(trail.shown(R.id.item_list_wrap_map) && trail.shown(R.id.item_list_wrap_distance))
        assertFalse(loop.shown(R.id.item_list_wrap_distance))
        // Waits until the stub server has been asked for /files/bike.png, so the images of the
        // list have started loading.
        waitFor { server.requests().takeIf { "/files/bike.png" in it } }

        trail.findViewById<View>(R.id.item_list_wrap_distance).performClick()
        // The distance button hands the point's position to a map app as a geo: URI that repeats
        // the same position as its query.
        assertEquals("geo:53.599,19.56?q=53.599,19.56", main.started().dataString)

        // play, follow the track, pause, seek, then another row's play stops the first
        val button = trail.findViewById<ImageView>(R.id.item_list_player_button)
        button.performClick()
        // Five seconds of looper time let the prepared track start and the seek bar move.
        idle(5_000)
        assertTrue(PlayAudioManager.isPlay)
        // The player's current id is the tapped row's point: 401 for this row, and 402 for the
        // next one below.
        assertEquals(401, PlayAudioManager.currentID)
        assertEquals(DataSource.toDataSource(server.url() + "files/trail_guide.mp3"), played.last())
        assertEquals(R.drawable.ic_pause, button.icon())
        val seekBar = trail.findViewById<SeekBar>(R.id.item_list_player_seek_bar)
        assertEquals(125_000, seekBar.max)
        // The bar follows playback. It has moved past 0 but never beyond the player's position.
        assertTrue(seekBar.progress in 1..PlayAudioManager.getPosition())
        // 125,000 ms is shown as minutes:seconds, which is 2:05.
        assertEquals("2:05", trail.findViewById<TextView>(R.id.item_list_player_end_time).text)
        button.performClick()
        idle()
        // The position taken right after pausing must stay the same through another second of
        // looper time.
        val paused = PlayAudioManager.getPosition()
        idle(1_000)
        assertFalse(PlayAudioManager.isPlay)
        assertEquals(paused, PlayAudioManager.getPosition())
        assertEquals(R.drawable.ic_play, button.icon())
        // The seek is triggered by ending the drag, as when the user releases the thumb at 60,000
        // ms (1:00).
        seekBar.progress = 60_000
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        idle()
        assertEquals(60_000, PlayAudioManager.getPosition())
        assertEquals("1:00", trail.findViewById<TextView>(R.id.item_list_player_start_time).text)
        // Playing another row switches the player to that row's point and track, in place of the
        // first.
        loop.findViewById<View>(R.id.item_list_player_button).performClick()
        idle(500)
        assertEquals(402, PlayAudioManager.currentID)
        assertEquals(DataSource.toDataSource(server.url() + "files/forest_walk.mp3"), played.last())

        // leaving the list stops the audio
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        // Going back from the list must release the track: the current id is -1 and nothing plays.
        assertEquals(-1, PlayAudioManager.currentID)
        assertFalse(PlayAudioManager.isPlay)

        // The same list is opened again, and its map button leads to the point on
        // FragmentMapDetail.
        open(main, 1, 0)
        main.rows().row(0).findViewById<View>(R.id.item_list_wrap_map).performClick()
        idle()
        assertEquals(FragmentMapDetail::class.java, main.top().javaClass)
    }

    @Test
    fun offlineListShowsNoPlayer() {
        val main = launch("en")
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        open(main, 1, 0)
        // The network is cut only after launch, so the list data is stored but the row's player
        // stays hidden.
        assertFalse(main.rows().row(0).shown(R.id.item_list_player_wrap))
    }

    @Test
    fun aPointWithoutIdLeavesItsRowBlankAndTheOthersShow() {
        val main = launch("en")
        val prefs = AppRun.preferences()
        // Before the list opens, the first point of the first trail category loses its id in
        // Preferences.
        prefs.putTrailsArray(prefs.getTrailsArray().also { it[0].pointArray!![0].id = null })
        open(main, 1, 0)
        // That row still exists, with an empty name, and the next row is unaffected.
        assertEquals("", main.rows().row(0).findViewById<TextView>(R.id.item_list_name).text.toString())
        assertEquals("Forest loop", main.rows().row(1).findViewById<TextView>(R.id.item_list_name).text.toString())
    }

    @Test
    fun rowOpensItsDetailWithLinksShareAndGallery() {
        val main = launch("en")
        open(main, 3, 0) // Nature, Birds and lakes
        // Tapping the first row replaces the list with FragmentDetail for that point.
        main.rows().row(0).performClick()
        idle()
        val detail = main.top() as FragmentDetail
        val view = detail.requireView()
        assertEquals("Lake Jeziorak", main.title())
        assertEquals("Lake Jeziorak", view.findViewById<TextView>(R.id.fragment_detail_name).text)
        // The WebView received HTML that contains the point's description.
        assertTrue(shadowOf(view.findViewById<WebView>(R.id.fragment_detail_web_view)).lastLoadData.data.contains(detail.item.desc!!))
        waitFor { server.requests().takeIf { "/files/lake.png" in it } }

        view.findViewById<View>(R.id.fragment_detail_wrap_share).performClick()
        // Sharing goes through a chooser, so the shared text sits in the intent wrapped in
        // EXTRA_INTENT.
        val share = main.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Lake Jeziorak", share.getStringExtra(Intent.EXTRA_TEXT))
        view.findViewById<View>(R.id.fragment_detail_facebook_button).performClick()
        assertEquals("https://www.facebook.com/jeziorak.example", main.started().dataString)
        view.findViewById<View>(R.id.fragment_detail_www_button).performClick()
        assertEquals("https://jeziorak.example.org/", main.started().dataString)
        assertFalse(view.shown(R.id.fragment_detail_phone_button)) // "0" is no number

        // gallery_position 1: the top button opens the viewer at the first image
        assertFalse(view.shown(R.id.fragment_detail_bottom_slider_wrap))
        view.findViewById<View>(R.id.fragment_detail_gallery_button).performClick()
        assertEquals(3 to 0, viewerPage())
        // Closes the viewer before going back from the detail.
        ShadowDialog.getLatestDialog().dismiss()

        // Back returns to the list, and the title goes back to the category's name.
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(FragmentList::class.java, main.top().javaClass)
        assertEquals("Birds and lakes", main.title())
    }

    @Test
    fun phoneAsksThenCallsOrDialsAndTheSliderOpensTheViewerAtItsImage() {
        val main = launch("en")
        // Runs twice: the CALL_PHONE prompt is denied first, then granted, and the call intent has
        // to follow the answer.
        for (grant in listOf(false, true)) {
            open(main, 3, 1) // Nature, Forests: one card, the island's detail
            val view = main.top().requireView()
            assertEquals("Forests", main.title())
            view.findViewById<View>(R.id.fragment_detail_phone_button).performClick()
            // The phone button first asks for CALL_PHONE, and the call dialog shows only after the
            // answer.
            answerPrompt(main, Manifest.permission.CALL_PHONE, grant)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("+48 89 000 00 01", dialog.findViewById<TextView>(R.id.dialog_call_number).text)
            dialog.findViewById<Button>(R.id.dialog_call_button_positive).performClick()
            val call = main.started()
            // When denied, ACTION_DIAL opens the dialer with the number. When granted, ACTION_CALL
            // calls at once.
            assertEquals(if (grant) Intent.ACTION_CALL else Intent.ACTION_DIAL, call.action)
            // The number is encoded in the tel: URI: "+" becomes %2B and each space becomes %20.
            assertEquals("tel:%2B48%2089%20000%2000%2001", call.dataString)
            // The negative button only closes the dialog, without starting anything.
            dialog.findViewById<Button>(R.id.dialog_call_button_negative).performClick()
            assertFalse(dialog.isShowing)
            // Back twice, so the next round can open the same category again from the home grid.
            main.onBackPressedDispatcher.onBackPressed()
            idle()
            main.onBackPressedDispatcher.onBackPressed()
            idle()
        }
        open(main, 3, 1)
        val view = main.top().requireView()
        // This point's images sit in the bottom slider, so the top gallery button is hidden.
        assertFalse(view.shown(R.id.fragment_detail_gallery_button))
        // Tapping the second slider image opens the viewer at that image: three pages, with page 1
        // showing.
        view.findViewById<RecyclerView>(R.id.fragment_detail_bottom_image_rv).row(1).performClick()
        assertEquals(3 to 1, viewerPage())
    }
}
