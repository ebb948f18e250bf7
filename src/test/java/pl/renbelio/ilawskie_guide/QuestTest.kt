/*
 * Robolectric tests that drive the quest screens through the real activity, from the quest list
 * down to a single point's question, and check titles, lock icons, button looks and what is stored
 * in preferences. Every helper reads the shared `main`, which only openQuests assigns, so each
 * test must start with openQuests or openQuest. Each step that changes the UI (click, tap, back)
 * ends with idle, so posted work has run before the next lookup or assertion. Quest list position
 * i is quest number i + 1 in the preference keys, so openQuest(1) is scored under score(2).
 */
package pl.renbelio.ilawskie_guide

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

import pl.renbelio.ilawskie_guide.AppRun.launch
import pl.renbelio.ilawskie_guide.AppRun.preferences
import pl.renbelio.ilawskie_guide.AppRun.waitFor
import pl.renbelio.ilawskie_guide.landing.MainActivity

@RunWith(AppRunner::class)
class QuestTest {

    private lateinit var main: MainActivity

    /**
     * Advances the paused main looper by 200 ms of virtual time, so that work posted by clicks and
     * navigation runs before the test looks at the views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun <T : View> find(id: Int): T = main.findViewById(id)

    private fun title() = find<TextView>(R.id.main_activity_title).text.toString()

    /**
     * scrollToPosition only asks for a layout, and findViewHolderForAdapterPosition gives null
     * until row i has been laid out, which is why the lookup goes through waitFor instead of being
     * read at once.
     */
    private fun row(list: Int, i: Int): View {
        find<RecyclerView>(list).scrollToPosition(i)
        return waitFor { find<RecyclerView>(list).findViewHolderForAdapterPosition(i) }.itemView
    }

    private fun click(view: View) {
        // performClick calls the click listener whether or not the view is enabled, so answers go
        // through tap, which can test that a used button has stopped responding.
        view.performClick()
        idle()
    }

    /** A finger on the view: a disabled or unclickable button gives no click. */
    private fun tap(view: View) {
        // Down and up at the same point inside the view, 50 ms apart, far below the long-press
        // timeout, so the view's own touch handling treats them as one tap.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    private fun back() {
        // Goes through the dispatcher, so it reaches the same back callbacks and back-stack pops
        // as the system back key would.
        main.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /** Home card 6: the quest list. */
    private fun openQuests() {
        // Each call launches a fresh activity and replaces `main`, so the views of an earlier
        // launch are not reused.
        main = launch("en")
        click(row(R.id.fragment_rv, 5))
    }

    private fun openQuest(i: Int) {
        openQuests()
        click(row(R.id.fragment_quest_list_rv, i))
    }

    /**
     * The taps run in order, each followed by idle, so a later tap meets the state that an earlier
     * answer left behind.
     */
    private fun answer(vararg buttons: Int) = buttons.forEach { tap(find<Button>(it)) }

    private val a = R.id.fragment_quest_detail_a
    private val b = R.id.fragment_quest_detail_b
    private val c = R.id.fragment_quest_detail_c

    /**
     * Drawables loaded from the same resource share one constant state, so equality means the row
     * shows the lock icon; a row with no image gives null, which counts as not locked.
     */
    private fun locked(i: Int) = row(R.id.fragment_quest_rv, i).findViewById<ImageView>(R.id.item_quest_list_image).drawable
        ?.constantState == ContextCompat.getDrawable(main, R.drawable.lock)!!.constantState

    private fun looks(id: Int, drawable: Int) =
        assertEquals(ContextCompat.getDrawable(main, drawable)!!.constantState, find<Button>(id).background.constantState)

    /**
     * For example, the first quest in the list (openQuest(0)) is stored under "USER_POINTS1".
     */
    private fun score(quest: Int) = preferences().getInt("USER_POINTS$quest")

    @Test
    fun questListShowsTheQuestsAndResetStartsAPlayedQuestAfresh() {
        openQuests()
        assertEquals("Quests", title())
        fun item(i: Int, id: Int) = row(R.id.fragment_quest_list_rv, i).findViewById<View>(id)
        fun text(i: Int, id: Int) = (item(i, id) as TextView).text.toString()
        assertEquals("Secrets of Iława", text(0, R.id.item_quest_list_name))
        assertEquals("Visit four places and answer the questions.", text(0, R.id.item_quest_list_desc))
        assertEquals("A short quest about the nature around Iława.", text(1, R.id.item_quest_list_desc))
        click(row(R.id.fragment_quest_list_rv, 1))
        assertEquals("Nature trail quest", title())
        click(row(R.id.fragment_quest_rv, 0))
        // A right answer on the first try, which the list then shows as 5 points.
        answer(c)
        back()
        back()
        assertEquals("Quests", title())
        assertEquals("5", text(1, R.id.item_quest_list_points))
        assertEquals(View.VISIBLE, item(1, R.id.item_quest_list_points_wrap).visibility)
        assertEquals(View.GONE, item(1, R.id.item_quest_list_desc).visibility)
        assertEquals(View.VISIBLE, item(0, R.id.item_quest_list_desc).visibility)
        // scrolling hands the started quest's row to a quest not started
        val rv = find<RecyclerView>(R.id.fragment_quest_list_rv)
        // Binds quest 0's data into the holder showing quest 1, as recycling would, to check that
        // binding hides the points row again instead of keeping the previous visibility.
        @Suppress("UNCHECKED_CAST")
        (rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(rv.findViewHolderForAdapterPosition(1)!!, 0)
        assertEquals(View.GONE, item(1, R.id.item_quest_list_points_wrap).visibility)
        // Rebinds the row to its own quest, so the reset button that is clicked belongs to the
        // played quest.
        rv.adapter!!.notifyItemChanged(1) // and its own quest again
        click(item(1, R.id.item_quest_list_reset))
        assertEquals(View.GONE, item(1, R.id.item_quest_list_points_wrap).visibility)
        assertEquals(View.VISIBLE, item(1, R.id.item_quest_list_desc).visibility)
        val prefs = preferences()
        // The reset has to remove the score, the unlock list and the stored answer for this quest,
        // not just hide them in the list.
        assertFalse(prefs.has("USER_POINTS2") || prefs.has("unlock_point2") || prefs.has("answer1_711"))
    }

    @Test
    fun lockedQuestPointsDoNotOpenAndOpenOnesShowTheirTitle() {
        openQuest(0)
        assertEquals("Secrets of Iława", title())
        assertEquals(4, find<RecyclerView>(R.id.fragment_quest_rv).adapter!!.itemCount)
        assertEquals(listOf(false, true, true, true), (0..3).map { locked(it) })
        click(row(R.id.fragment_quest_rv, 1))
        // Clicking a locked point opens no detail screen, so the question view is absent and the
        // title stays the same.
        assertNull(main.findViewById(R.id.fragment_quest_detail_name))
        assertEquals("Secrets of Iława", title())
        click(row(R.id.fragment_quest_rv, 0))
        assertEquals("By the lake", title())
        back()
        assertNull(main.findViewById(R.id.fragment_quest_detail_name))
        assertEquals("Secrets of Iława", title())
    }

    @Test
    fun questPointShowsItsContentAndARightAnswerUnlocksPointsOfTheOpenQuest() {
        openQuest(0)
        click(row(R.id.fragment_quest_rv, 0))
        assertEquals("By the lake", find<TextView>(R.id.fragment_quest_detail_name).text.toString())
        assertTrue(shadowOf(find<WebView>(R.id.fragment_quest_detail_web_view)).lastLoadData.data.contains("Stand on the pier"))
        assertEquals("What is the lake in Iława called?", find<TextView>(R.id.fragment_quest_detail_quest).text.toString())
        assertEquals(listOf("Jeziorak", "Śniardwy", "Mamry"), listOf(a, b, c).map { find<Button>(it).text.toString() })
        assertEquals(View.GONE, find<View>(R.id.fragment_quest_detail_facebook_button).visibility)
        click(find(R.id.fragment_quest_detail_www_button))
        // The www button starts an activity with the point's link; nextStartedActivity takes that
        // intent off the queue.
        assertEquals("https://jeziorak.example.org/", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        answer(a)
        looks(a, R.drawable.button_correct)
        looks(b, R.drawable.button_default)
        assertEquals(5, score(1))
        assertEquals(listOf("2", "3"), preferences().getUnlockPoints("unlock_point1"))
        back()
        // The right answer on point 1 unlocked points 2 and 3 right away, with no need to reopen
        // the quest.
        assertEquals(listOf(false, false, false, true), (0..3).map { locked(it) })
        click(row(R.id.fragment_quest_rv, 2))
        assertEquals("On the island", title())
        click(find(R.id.fragment_quest_detail_gallery_button))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The permission is granted before the phone button is clicked, so confirming the call
        // dialog ends in an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        click(find(R.id.fragment_quest_detail_phone_button))
        val call = ShadowDialog.getLatestDialog()
        assertEquals("+48 89 000 00 01", call.findViewById<TextView>(R.id.dialog_call_number).text.toString())
        click(call.findViewById(R.id.dialog_call_button_positive))
        assertEquals(Intent.ACTION_CALL, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
    }

    @Test
    fun rightFirstScoresFiveRightSecondTwoAndTwoWrongTriesEndTheQuestion() {
        openQuest(1)
        click(row(R.id.fragment_quest_rv, 0))
        // Wrong and then right gives 5 points on the first point.
        answer(c, a)
        assertEquals(5, score(2))
        back()
        click(row(R.id.fragment_quest_rv, 1))
        // a wrong answer cannot be given twice
        answer(a, a, b, c)
        assertEquals(7, score(2))
        looks(a, R.drawable.button_incorrect)
        looks(b, R.drawable.button_correct)
        looks(c, R.drawable.button_default)
        back()
        click(row(R.id.fragment_quest_rv, 2))
        // Two wrong answers end the question, so the tap on a gives no points and a keeps its
        // default look.
        answer(b, c, a)
        assertEquals(7, score(2))
        looks(a, R.drawable.button_default)
        looks(b, R.drawable.button_incorrect)
        looks(c, R.drawable.button_incorrect)
        assertEquals(listOf("3", "3", "0"), preferences().getUnlockPoints("unlock_point2"))
        back()
        // an answered question stays answered when opened again
        click(row(R.id.fragment_quest_rv, 0))
        // A point answered before takes no new answers, so the score stays at 7.
        answer(c, a, b)
        assertEquals(7, score(2))
    }

    @Test
    fun unlockIdsAddUpAndApplyWhenTheQuestIsOpenedAgain() {
        openQuest(0)
        click(row(R.id.fragment_quest_rv, 0))
        answer(a)
        back()
        click(row(R.id.fragment_quest_rv, 2))
        answer(c)
        // Point 0 unlocked 2 and 3 and point 2 added 4, so the stored list now holds all three
        // ids.
        assertEquals(listOf("2", "3", "4"), preferences().getUnlockPoints("unlock_point1"))
        back()
        assertFalse(locked(3))
        back()
        click(row(R.id.fragment_quest_list_rv, 0))
        // Reopening the quest from the list applies the whole stored list, so all four points are
        // open.
        assertEquals(listOf(false, false, false, false), (0..3).map { locked(it) })
        click(row(R.id.fragment_quest_rv, 3))
        assertEquals("At the marina", title())
    }
}
