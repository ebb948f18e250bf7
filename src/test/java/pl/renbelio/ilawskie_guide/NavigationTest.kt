/*
 * Walks through the app's screens as a user would and checks which fragment is in the navigation
 * container and what the title bar reads after each step. Taps go through small RecyclerView and
 * DrawerLayout extensions, and each tap or back is followed by a waitFor pass so the app can react
 * before the next assertion. The language test follows the restart by hand, building
 * LaunchActivity from the intent the app starts and MainActivity from the intent LaunchActivity
 * starts. AppRun.controller recreates the activity for the test of a recreated activity.
 */
package pl.renbelio.ilawskie_guide

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

import pl.renbelio.ilawskie_guide.AppRun.answerPrompt
import pl.renbelio.ilawskie_guide.AppRun.launch
import pl.renbelio.ilawskie_guide.AppRun.waitFor
import pl.renbelio.ilawskie_guide.fragment.FragmentApp
import pl.renbelio.ilawskie_guide.fragment.FragmentDetail
import pl.renbelio.ilawskie_guide.fragment.FragmentHistory
import pl.renbelio.ilawskie_guide.fragment.FragmentList
import pl.renbelio.ilawskie_guide.fragment.FragmentManagement
import pl.renbelio.ilawskie_guide.fragment.FragmentMap
import pl.renbelio.ilawskie_guide.fragment.FragmentMapDetail
import pl.renbelio.ilawskie_guide.fragment.FragmentNature
import pl.renbelio.ilawskie_guide.fragment.FragmentQRCode
import pl.renbelio.ilawskie_guide.fragment.FragmentTrails
import pl.renbelio.ilawskie_guide.fragment.HomeFragment
import pl.renbelio.ilawskie_guide.fragment.quest.FragmentQuestList
import pl.renbelio.ilawskie_guide.landing.LaunchActivity
import pl.renbelio.ilawskie_guide.landing.MainActivity

/**
 * The user's way around: drawer, home cards, languages, the close dialog, category screens, about.
 */
@RunWith(AppRunner::class)
class NavigationTest {
    /**
     * Drawer entry i opens screens[i], and home card c opens screens[c + 1].
     */
    private val screens = listOf(HomeFragment::class, FragmentMap::class, FragmentTrails::class, FragmentManagement::class,
        FragmentNature::class, FragmentHistory::class, FragmentQuestList::class, FragmentQRCode::class, FragmentApp::class)

    /**
     * The fragment currently in the navigation container. !! throws when the container is empty.
     */
    private fun MainActivity.top(): Fragment = supportFragmentManager.findFragmentById(R.id.main_activity_navigation)!!
    private fun MainActivity.title() = findViewById<TextView>(R.id.main_activity_title).text.toString()
    /**
     * Back, like tap, is followed by waitFor with a block that is non-null at once, so the app
     * reacts before the next check.
     */
    private fun MainActivity.back() {
        onBackPressedDispatcher.onBackPressed()
        waitFor { Unit }
    }

    private fun RecyclerView.label(i: Int): String {
        // The scroll comes first because a row that is not laid out has no view holder.
        scrollToPosition(i)
        return waitFor { findViewHolderForAdapterPosition(i) }.itemView.findViewById<TextView>(R.id.item_menu_name).text.toString()
    }

    /** Taps row i of the list and lets the app react; gives the row's text. */
    private fun RecyclerView.tap(i: Int): String {
        val text = label(i)
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        waitFor { Unit }
        return text
    }

    /** Plays the frames that slide the drawer until it is open or closed. */
    private fun DrawerLayout.settle(open: Boolean) = waitFor {
        // computeScroll advances the drawer's slide one step per pass. The block yields Unit once
        // the open state matches, and null otherwise to keep waiting.
        computeScroll()
        if (isDrawerOpen(GravityCompat.START) == open) Unit else null
    }

    /**
     * The main list of the top screen. Home and the category screens both use fragment_rv.
     */
    private fun MainActivity.grid() = top().requireView().findViewById<RecyclerView>(R.id.fragment_rv)

    @Test
    fun drawerListsTheMenuAndOpensEachEntry() {
        val main = launch()
        val drawer = main.findViewById<DrawerLayout>(R.id.main_activity_drawer_layout)
        val menu = main.findViewById<RecyclerView>(R.id.main_activity_rv)
        assertEquals(9, menu.adapter!!.itemCount)
        // The version label is the app_version string, a space and 1.0.
        assertEquals("${main.getString(R.string.app_version)} 1.0", main.findViewById<TextView>(R.id.main_activity_version).text)
        // the menu button and the bar (MainActivity.onClick) both open and close it
        for (switch in listOf(R.id.main_activity_menu_button, R.id.main_activity_wrap)) {
            main.findViewById<View>(switch).performClick()
            drawer.settle(true)
            main.findViewById<View>(switch).performClick()
            drawer.settle(false)
        }
        // Goes from the last entry down to home, so home is opened last. Home's title comes from
        // home_fragment_title, not from the menu label.
        for (i in 8 downTo 0) {
            main.findViewById<View>(R.id.main_activity_menu_button).performClick()
            drawer.settle(true)
            val name = menu.tap(i)
            assertEquals(screens[i], main.top()::class)
            assertEquals(if (i == 0) main.getString(R.string.home_fragment_title) else name, main.title())
            drawer.settle(false)
        }
        // back from the map opened here leads home, as from the other screens
        main.findViewById<View>(R.id.main_activity_menu_button).performClick()
        drawer.settle(true)
        menu.tap(1)
        drawer.settle(false)
        main.back()
        assertEquals(HomeFragment::class, main.top()::class)
        assertEquals(main.getString(R.string.home_fragment_title), main.title())
    }

    @Test
    fun homeCardsOpenTheirScreensAndBackReturnsHome() {
        val main = launch()
        val home = main.getString(R.string.home_fragment_title)
        // Cards 0 to 7 open screens 1 to 8, and each screen is left with back at once.
        for (card in 0 until 8) {
            val name = main.grid().tap(card)
            assertEquals(screens[card + 1], main.top()::class)
            assertEquals(name, main.title())
            // the user leaves at once; the map has its location answer, so its delayed filter load is pending
            if (card == 0) answerPrompt(main, Manifest.permission.ACCESS_FINE_LOCATION, true)
            main.back()
            // Idling 3 s lets delayed work from the screen just left run while home is on top, and
            // home must stay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals(HomeFragment::class, main.top()::class)
            assertEquals(home, main.title())
        }
    }

    @Test
    fun aRecreatedActivityStartsAgainAtHome() {
        val main = launch()
        // Home card 2 and then row 1 of that screen open a point's detail, whose map button opens
        // the map detail.
        main.grid().tap(2)
        main.grid().tap(1)
        main.top().requireView().findViewById<View>(R.id.fragment_detail_wrap_map).performClick()
        answerPrompt(main, Manifest.permission.ACCESS_FINE_LOCATION, true)
        assertEquals(FragmentMapDetail::class, main.top()::class)
        // e.g. the device is turned: the screens above home had their data from the screen below
        val again = AppRun.controller.recreate().get()
        waitFor { Unit }
        assertEquals(HomeFragment::class, again.top()::class)
        assertEquals(again.getString(R.string.home_fragment_title), again.title())
    }

    @Test
    fun languageButtonsRestartThroughLaunchInThatLanguage() {
        var main = launch()
        // Each row is a List<Any> destructured into four values, which is why button is cast to
        // Int before use.
        for ((lang, button, title, map) in listOf(
            listOf("en", R.id.fragment_en_button, "Home", "Map"),
            listOf("de", R.id.fragment_de_button, "Startseite", "Karte"),
            listOf("pl", R.id.fragment_pl_button, "Strona główna", "Mapa"))) {
            main.findViewById<View>(button as Int).performClick()
            // The button starts LaunchActivity with the language in the lang extra and finishes
            // this activity.
            val restart = shadowOf(main).nextStartedActivity
            assertEquals(LaunchActivity::class.java.name, restart.component!!.className)
            assertEquals(lang, restart.getStringExtra("lang"))
            assertTrue(main.isFinishing)
            // LaunchActivity is built from the restart intent, then MainActivity from the next
            // activity that LaunchActivity starts.
            val launch = Robolectric.buildActivity(LaunchActivity::class.java, restart).setup().get()
            main = Robolectric.buildActivity(MainActivity::class.java, waitFor { shadowOf(launch).nextStartedActivity }).setup().get()
            // The choice is stored under CURRENTLANG, and the rebuilt activity shows its title and
            // card labels in that language.
            assertEquals(lang, AppRun.preferences().getString("CURRENTLANG"))
            assertEquals(title, main.title())
            assertEquals(map, main.grid().label(0))
            // the language already shown restarts nothing
            main.findViewById<View>(button).performClick()
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }

    @Test
    fun backOnHomeAsksBeforeClosing() {
        val main = launch()
        // Back on home opens a dialog instead of leaving. The negative button dismisses it and
        // keeps the activity.
        main.back()
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.dialog_close_button_negative).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(main.isFinishing)
        main.back()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.dialog_close_button_positive).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun categoryScreensOpenListsDetailsAndQuests() {
        val main = launch()
        val back = main.getString(R.string.back)
        // card, then the category rows: one-card 0 opens a list, 1 the first point's detail, 2 quests
        for ((card, opens) in listOf(
            2 to listOf(FragmentList::class, FragmentDetail::class, FragmentQuestList::class),
            3 to listOf(FragmentList::class, FragmentDetail::class),
            4 to listOf(FragmentList::class, FragmentDetail::class),
            5 to listOf(FragmentList::class, FragmentDetail::class))) {
            // Home index card - 1 opens screens[card]. The category grid has one row per entry in
            // opens, plus a last row for back.
            val screen = main.grid().tap(card - 1)
            val grid = main.grid()
            assertEquals(opens.size + 1, grid.adapter!!.itemCount)
            opens.forEachIndexed { row, kind ->
                val category = main.grid().tap(row)
                assertEquals(kind, main.top()::class)
                assertEquals(category, main.title())
                main.back()
                // the quest list's back leads home
                if (kind == FragmentQuestList::class) main.grid().tap(card - 1) else assertEquals(screen, main.title())
            }
            // The last row is labelled with R.string.back and leads home.
            assertEquals(back, main.grid().tap(opens.size))
            assertEquals(HomeFragment::class, main.top()::class)
        }
        // Home index 3 opens FragmentNature, and back from it also returns home.
        main.grid().tap(3)
        main.back()
        assertEquals(HomeFragment::class, main.top()::class)
    }

    @Test
    fun aboutShowsTheTextOfTheCurrentLanguage() {
        // Launched in German, so FragmentApp at home index 7 must load the German text into its
        // WebView.
        val main = launch("de")
        main.grid().tap(7)
        val page = shadowOf(main.top().requireView().findViewById<android.webkit.WebView>(R.id.fragment_app)).lastLoadData.data
        assertTrue(page.contains("Dieser Reiseführer begleitet dich"))
    }
}
