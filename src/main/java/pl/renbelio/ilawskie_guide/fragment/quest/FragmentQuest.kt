/*
 * Shows the points of one quest as a vertical list and opens a point's detail when an unlocked
 * point is tapped. onCreate loads the quest picked by the position given to onShown, makes it the
 * global currentQuest and starts a timer that rebuilds the list whenever the global updateQuest
 * flag is set. onViewCreated builds the list at once if the quest already has points. Before each
 * build, points whose puzzle ids are saved under the quest's unlock key are marked unlocked. The
 * timer is disposed with the view, and back navigation returns to the quest list.
 */
package pl.renbelio.ilawskie_guide.fragment.quest

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.currentQuest
import pl.renbelio.ilawskie_guide.updateQuest
import pl.renbelio.ilawskie_guide.fragment.HomeFragment
import pl.renbelio.ilawskie_guide.fragment.quest.adapters.QuestAdapter
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.models.Quest
import pl.renbelio.ilawskie_guide.models.QuestPoint

class FragmentQuest : BaseFragment() {
    override fun getLayout() = R.layout.fragment_quest
    private var back: BaseFragment? = null
    private lateinit var adapter: QuestAdapter
    private lateinit var item: Quest
    /**
     * Holds the quest id to show, not a list index: onCreate matches it against Quest.id.
     */
    private var position: Int? = -1

    companion object {
        private val TAG = FragmentQuest::class.java.simpleName
    }

    /**
     * Must run before onCreate, which reads position; back must be non-null or the !! throws.
     */
    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        this.back = back!!
        this.position = position
        Log.e("position: ",position.toString())

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needs a stored quest whose id equals position; if none matches, taking element 0 of the
        // empty filtered list throws.
        item = preferences.getQuestArray().filter { it.id == position }[0]
        currentQuest = item

        // Polls for a pending refresh of the quest points
        disposable.add(
            Observable.interval(0, 1, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Checks the flag every millisecond on the main thread; clearing it after the
                    // rebuild means each setting of the flag causes one rebuild.
                    if (updateQuest) {
                        initAdapter(item.pointArray)
                        updateQuest = false
                    }
                }, {
                })
        )

        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                replaceFragment(FragmentQuestList(), 0, HomeFragment(), null)
            }

        })


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // pointArray must be non-null; when it is empty the progress bar stays visible and the
        // list is built only later, by the polling in onCreate.
        if (!item.pointArray!!.isNullOrEmpty()) {
            initAdapter(item.pointArray)
            requireView().findViewById<ProgressBar>(R.id.fragment_quest_progress).visibility = View.GONE


        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()


    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onDestroyView() {
        // Stops the polling once the view is gone, because initAdapter calls requireView and would
        // throw without a view.
        disposable.clear()
        super.onDestroyView()

    }

    override fun onDestroy() {

        disposable.clear()

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)
    }

    private fun initAdapter(array: ArrayList<QuestPoint>?) {

        // Saved puzzle ids are read as strings under "unlock_point" plus the quest id. For
        // example, quest 3 uses "unlock_point3", and with saved ids "5" and "8", the points with
        // puzzleID 5 or 8 get isLock 0.
        val unlock = preferences.getUnlockPoints("unlock_point${currentQuest!!.id}")

        // Unlocks the points whose puzzle ids were saved for the current quest
        if (preferences.has("unlock_point${currentQuest!!.id}")) {
            // Changes item.pointArray in place; both callers pass that same list as array, so the
            // adapter receives the unlocked points.
            item.pointArray.let { array ->
                array!!.forEach { point ->
                    unlock.forEach { id ->
                        if (point.puzzleID == id.toInt()) {
                            point.isLock = 0
                        }
                    }
                }

            }
        }


        var listener = object : QuestAdapter.Listener {
            override fun onSelect(index: Int, title: String, lock: Boolean) {
                // Taps on locked points are ignored; an unlocked point opens its detail, with this
                // fragment passed as the screen to return to.
                if (!lock) {
                    addFragment(FragmentQuestDetail(), index, this@FragmentQuest, null)
                }
            }
        }
        adapter = QuestAdapter(listener, array!!, requireContext())
        // Each call sets a new layout manager and adapter, so a rebuild shows the list from its
        // current data.
        requireView().findViewById<RecyclerView>(R.id.fragment_quest_rv).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.fragment_quest_rv).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.fragment_quest_rv).adapter = adapter

    }
}
