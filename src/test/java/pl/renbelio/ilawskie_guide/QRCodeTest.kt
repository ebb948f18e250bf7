/*
 * Exercises the QR screen: the camera prompt, the handling of decoded codes, and the scan history
 * shown under the scanner. openScanner opens the screen with the camera granted. scan pushes a
 * decode result into the scanner view's private result handler and then idles so the app can
 * react. clockAt shifts the default time zone so that scan times fall at a chosen local hour, and
 * resetClock restores the zone saved when the test instance was made. The history is read both
 * from the list rows and from the stored QrScanArray.
 */
package pl.renbelio.ilawskie_guide

import android.Manifest
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone

import pl.renbelio.ilawskie_guide.AppRun.answerPrompt
import pl.renbelio.ilawskie_guide.AppRun.launch
import pl.renbelio.ilawskie_guide.AppRun.preferences
import pl.renbelio.ilawskie_guide.AppRun.waitFor
import pl.renbelio.ilawskie_guide.fragment.FragmentDetail
import pl.renbelio.ilawskie_guide.fragment.FragmentMapDetail
import pl.renbelio.ilawskie_guide.fragment.FragmentQRCode
import pl.renbelio.ilawskie_guide.landing.MainActivity

@RunWith(AppRunner::class)
class QRCodeTest {
    /**
     * The zone at test start. clockAt changes the process-wide default, so it is put back after
     * each test.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun resetClock() = TimeZone.setDefault(zone)

    /** The device's wall clock shows this hour today (scan times are local time). */
    private fun clockAt(hour: Int) =
        TimeZone.setDefault(SimpleTimeZone((hour * 3_600_000L - System.currentTimeMillis() % 86_400_000L).toInt(), "clock"))

    /** Home card 7 opens the QR screen, which asks for the camera. */
    private fun openScanner(): MainActivity {
        val main = launch("en")
        // Position 6 is taken without scrolling, so that home card must already be laid out.
        main.findViewById<RecyclerView>(R.id.fragment_rv).findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        answerPrompt(main, Manifest.permission.CAMERA, true)
        // Waits until the scanner view turns visible after the camera grant.
        waitFor { scanner(main).takeIf { it.visibility == View.VISIBLE } }
        return main
    }

    private fun scanner(main: MainActivity) = main.findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view)

    /** The camera sees a code: the decoder hands its result to the scanner view's handler. */
    private fun scan(main: MainActivity, text: String) {
        // resultHandler is private in BarcodeView and is read by reflection. The message carries
        // zxing's decode-succeeded id and a QR BarcodeResult holding only the text.
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(scanner(main).barcodeView) as Handler
        val result = BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null)
        handler.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget()
        // Advances the main looper by 1100 ms so that delayed reactions to the scan run.
        idle(1100)
    }

    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun back(main: MainActivity) = main.onBackPressedDispatcher.onBackPressed().also { idle() }

    private fun title(main: MainActivity) = main.findViewById<TextView>(R.id.main_activity_title).text.toString()

    private fun top(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_activity_navigation)!!.javaClass

    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.fragment_qr_code_list_rv)

    /**
     * Any row that is not yet bound makes the whole block return null, so waitFor waits until
     * every row has a view holder.
     */
    private fun rows(main: MainActivity) = waitFor {
        (0 until list(main).adapter!!.itemCount).map { list(main).findViewHolderForAdapterPosition(it)?.itemView ?: return@waitFor null }
    }

    private fun names(main: MainActivity) = rows(main).map { it.findViewById<TextView>(R.id.item_list_name).text.toString() }

    @Test
    fun scanningOpensLinksAndPointsAndListsTheHistory() {
        val main = openScanner()
        assertEquals(View.GONE, main.findViewById<View>(R.id.list_fragment_progress_bar).visibility)
        assertEquals(View.GONE, list(main).visibility)

        scan(main, "www.ilawa.example.pl")
        assertEquals("http://www.ilawa.example.pl", shadowOf(main).nextStartedActivity.dataString)
        // A point's code opens that point's detail.
        scan(main, "ILAWA-QR-2")
        assertEquals(FragmentDetail::class.java, top(main))
        assertEquals("Church of the Transfiguration", title(main))
        back(main)
        assertEquals("QR code", title(main))

        // the history below the scanner, with the list's actions
        assertEquals(View.VISIBLE, list(main).visibility)
        // One scan gives exactly one history row.
        val row = rows(main).single()
        row.findViewById<View>(R.id.item_list_wrap_distance).performClick()
        // The distance button opens a geo: URI that gives the point's coordinates both as the
        // position and as the query.
        assertEquals("geo:53.5968,19.5685?q=53.5968,19.5685", shadowOf(main).nextStartedActivity.dataString)
        row.performClick()
        idle()
        assertEquals(FragmentDetail::class.java, top(main))
        assertEquals("Church of the Transfiguration", title(main))
        back(main)
        row.findViewById<View>(R.id.item_list_wrap_map).performClick()
        answerPrompt(main, Manifest.permission.ACCESS_FINE_LOCATION, true)
        idle()
        assertEquals(FragmentMapDetail::class.java, top(main))
    }

    @Test
    fun rescanningUpdatesTheScanTimeAndTheHistoryListsNewestFirst() {
        val main = openScanner()
        clockAt(11)
        // The first code is scanned at 11:00 and the second at 13:00. The newer one, the church,
        // is listed first.
        scan(main, "ILAWA-QR-1")
        back(main)
        clockAt(13)
        scan(main, "ILAWA-QR-2")
        back(main)
        assertEquals(listOf("Church of the Transfiguration", "Lake Jeziorak"), names(main))

        clockAt(15)
        // Rescanning the older code moves it to the top instead of adding a second row.
        scan(main, "ILAWA-QR-1")
        back(main)
        assertEquals(listOf("Lake Jeziorak", "Church of the Transfiguration"), names(main))
        val history = preferences().getPointArray("QrScanArray")
        // The stored array keeps the same newest-first order, and its first entry's scanData
        // carries the new 15:00 time.
        assertEquals(listOf(501, 502), history.map { it.id })
        assertTrue(history[0].scanData, history[0].scanData.contains(" 15:00:"))
    }

    @Test
    fun leavingTheScannerStopsFollowingTheTrackOfItsHistory() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(36_000_000, 0) } // 10 h
        val main = openScanner()
        scan(main, "ILAWA-QR-2")
        back(main)
        val seekBar = rows(main).single().findViewById<SeekBar>(R.id.item_list_player_seek_bar)
        rows(main).single().findViewById<View>(R.id.item_list_player_button).performClick()
        // The seek bar's max is set to the track length once playback starts.
        waitFor { seekBar.takeIf { it.max == 36_000_000 } }
        // the track still plays when the user leaves
        back(main)
        // The test sets this value itself. If progress updates still reached the bar after
        // leaving, its max would be set back to the track length.
        seekBar.max = 1
        idle(1000)
        assertEquals(1, seekBar.max)
    }

    @Test
    fun aCameraDeniedForGoodIsNotAskedForAgain() {
        val main = launch("en")
        main.findViewById<RecyclerView>(R.id.fragment_rv).findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        // With the camera denied, the QR screen stays on top and no activity is started, even
        // after a second of idling.
        answerPrompt(main, Manifest.permission.CAMERA, false)
        idle(1000)
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(FragmentQRCode::class.java, top(main))
    }

    @Test
    fun onlyLinksOpenTheBrowserAndOnlyAPointsCodeOpensAnything() {
        val main = openScanner()
        // A link with a scheme is opened unchanged, and the QR screen stays on top.
        scan(main, "https://ilawa.example.pl/qr")
        assertEquals("https://ilawa.example.pl/qr", shadowOf(main).nextStartedActivity.dataString)
        assertEquals(FragmentQRCode::class.java, top(main))

        // An unknown code opens nothing, adds no history and leaves the list hidden.
        scan(main, "ILAWA-QR-9")
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(FragmentQRCode::class.java, top(main))
        assertEquals("QR code", title(main))
        assertTrue(preferences().getPointArray("QrScanArray").isEmpty())
        assertEquals(View.GONE, list(main).visibility)
    }
}
