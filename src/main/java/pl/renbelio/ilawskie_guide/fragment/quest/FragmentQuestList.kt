/*
 * Shows the saved quests as a list and keeps it in step with stored progress. On view creation the
 * list is built from preferences, and a main-thread poll rebuilds it whenever the shared
 * updateQuestList flag is raised. Each build marks quests with an unlock key as started and copies
 * in their stored score. A new QuestListAdapter is made on each build, so list state lives in
 * preferences rather than the adapter. Resetting a quest deletes its keys and answers, then
 * rebuilds.
 */
package pl.renbelio.ilawskie_guide.fragment.quest

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_quest_list.*
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.fragment.HomeFragment
import pl.renbelio.ilawskie_guide.fragment.quest.adapters.QuestListAdapter
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.models.Quest
import pl.renbelio.ilawskie_guide.updateQuestList

class FragmentQuestList : BaseFragment() {

    companion object {
        private val TAG = FragmentQuestList::class.java.simpleName
    }
    private lateinit var adapter: QuestListAdapter

    override fun getLayout() = R.layout.fragment_quest_list

    val dis = CompositeDisposable()
    private var back: BaseFragment? = null
    private var array: ArrayList<PointArray>? = null

    /**
     * Null arguments keep the earlier back fragment and point array, so a later call with nulls
     * does not clear them.
     */
    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        if (back != null) this.back = back
        if (array != null) this.array = array
        Log.e(TAG, position.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When the main activity handles the back press through its menu, the list stays;
                // otherwise the home fragment takes its place.
                if (getMainActivity()!!.switchMenuFromFragment())
                    return
                replaceFragment(HomeFragment(), 0, null, null)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter(preferences.getQuestArray())
        // Polls the global flag and rebuilds the list when it is raised
        dis.add(
            Observable.interval(0, 1, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        // Clearing the flag after the rebuild means one raise gives one rebuild,
                        // even though the poll fires every millisecond.
                        if (updateQuestList) {
                            initAdapter(preferences.getQuestArray())
                            updateQuestList = false
                        }
                    },
                    {

                    }
                )
        )
    }

    /**
     * The list must not be null. Each quest with an "unlock_point<id>" key is marked started with
     * its "USER_POINTS<id>" score, or 0 when there is none. For quest id 3 the keys are
     * "unlock_point3" and "USER_POINTS3". Quests without an unlock key keep the values they were
     * loaded with.
     */
    private fun initAdapter(quests: ArrayList<Quest>?) {
        for (quest in quests!!)
            if (preferences.has("unlock_point${quest.id}")) {
                if (preferences.has("USER_POINTS${quest.id}"))
                    quest.myPoints = preferences.getInt("USER_POINTS${quest.id}")
                else
                    quest.myPoints = 0
                quest.isStart = true
            }

        adapter = QuestListAdapter(
            object : QuestListAdapter.Listener {
                override fun onSelect(index: Int, title: String) {
                    // This fragment is passed as the back target, so the quest screen can return
                    // here.
                    addFragment(FragmentQuest(), index, this@FragmentQuestList, null)
                    getMainActivity()!!.setTitle(title)
                }

                override fun onReset(index: Int) {
                    // The row index is passed on as the quest id, which removeFromPref matches
                    // against Quest.id.
                    removeFromPref(index, quests)
                }
            },
            quests,
            requireContext()
        )
        fragment_quest_list_rv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        fragment_quest_list_rv.setHasFixedSize(true)
        fragment_quest_list_rv.adapter = adapter
    }

    /**
     * Deletes the score and unlock keys for id and the answers of each point in the quest whose
     * id equals it. It then reloads the list so that quest no longer shows as started.
     */
    private fun removeFromPref(id: Int, quests: ArrayList<Quest>) {
        preferences.remove("USER_POINTS$id")
        preferences.remove("unlock_point$id")
        quests.forEach {
            if (it.id != null && it.id == id) {
                it.pointArray!!.forEach { point ->
                    preferences.removeAnswer1(point.id!!)
                    preferences.removeAnswer2(point.id!!)
                }
            }
        }
        initAdapter(preferences.getQuestArray())
    }

    override fun onDestroyView() {
        // Disposing here stops the poll before the RecyclerView it touches is gone.
        dis.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        dis.clear()
        super.onDestroy()
    }
}
