/*
 * Runs the whole start against the stub content server three ways: a normal English launch, a
 * relaunch whose requests fail, and a launch with no network. Each time it checks what
 * LaunchActivity leaves in Preferences and how many cards the home grid shows. The second test
 * depends on the first launch inside it filling Preferences.
 */
package pl.renbelio.ilawskie_guide

import android.content.Context
import android.net.ConnectivityManager

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import pl.renbelio.ilawskie_guide.AppRun.launch
import pl.renbelio.ilawskie_guide.AppRun.preferences
import pl.renbelio.ilawskie_guide.AppRun.server

@RunWith(AppRunner::class)
class LaunchTest {

    @Test
    fun launchStoresTheServersDataForTheLanguageAndOpensHome() {
        val main = launch("en")
        val prefs = preferences()
        assertEquals("en", prefs.getString("CURRENTLANG"))
        assertEquals("Map", prefs.getMenuArray()[1].name)
        assertEquals(listOf(11, 12), prefs.getNatureArray().map { it.id })
        assertEquals(listOf(21, 22), prefs.getHistoryArray().map { it.id })
        assertEquals(listOf(41, 42, 43), prefs.getTrailsArray().map { it.id })
        assertEquals(listOf(31, 32), prefs.getManagementArray().map { it.id })
        // Point arrays are read per language. Both keys here carry the "en" suffix that the
        // English launch stored.
        assertEquals(listOf(501, 502, 503), prefs.getPointArray("qrCodeen").map { it.id })
        // Eleven points, with ids 0 to 10.
        assertEquals((0..10).toList(), prefs.getPointArray("objectsen").map { it.id })
        assertEquals("Nature", prefs.getMapFilterArray()[0].name)
        assertEquals(listOf(1, 2), prefs.getQuestArray().map { it.id })
        assertEquals(2, prefs.getGalleryArray().size)
        // home shows the eight menu entries marked for it
        assertEquals(8, main.findViewById<RecyclerView>(R.id.fragment_rv).adapter!!.itemCount)
    }

    @Test
    fun errorAnswersKeepTheStoredDataAndStillOpenMain() {
        launch("en")
        // every request of the next launch answers 404
        val main = launch("en", server.url() + "gone/")
        // Proves that the second launch really contacted the server, so the kept data below
        // survived failed answers rather than an untouched network path.
        assertTrue(server.requests().contains("/gone/objects"))
        assertEquals("Map", preferences().getMenuArray()[1].name)
        assertEquals((0..10).toList(), preferences().getPointArray("objectsen").map { it.id })
        assertEquals(8, main.findViewById<RecyclerView>(R.id.fragment_rv).adapter!!.itemCount)
    }

    @Test
    fun offlineLaunchRequestsNothingAndStillOpensMain() {
        val before = server.requests().size
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the launch must not send a single request to the stub server.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val main = launch()
        assertEquals(before, server.requests().size)
        // No lang extra was passed and nothing was fetched, and the stored language is "pl".
        assertEquals("pl", preferences().getString("CURRENTLANG"))
        // Nothing was loaded, so the menu is empty and the home grid shows no cards.
        assertTrue(preferences().getMenuArray().isEmpty())
        assertEquals(0, main.findViewById<RecyclerView>(R.id.fragment_rv).adapter!!.itemCount)
    }
}
