/*
 * Lists the history entries stored in preferences through the shared FragmentAdapter, passing
 * empty lists for every other category. Selecting an entry opens its points on top of this
 * fragment, with this fragment passed as the back target. A oneCard flag picks between a list of
 * all the entry's points and the detail view of the first one. Back presses and the special index
 * 9999 both replace the screen with HomeFragment.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.activity.OnBackPressedCallback

import java.util.ArrayList

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.fragment.adapters.FragmentAdapter
import pl.renbelio.ilawskie_guide.models.Fauna
import pl.renbelio.ilawskie_guide.models.History
import pl.renbelio.ilawskie_guide.models.Management
import pl.renbelio.ilawskie_guide.models.Menu
import pl.renbelio.ilawskie_guide.models.Nature
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.models.Trails

class FragmentHistory : BaseFragment() {
    companion object {
        private val TAG: String = FragmentHistory::class.java.simpleName
    }
    /**
     * Created in initAdapter each time the view is created.
     */
    private lateinit var adapter: FragmentAdapter

    override fun getLayout() = R.layout.fragment_view

    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        Log.e(TAG, position.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    replaceFragment(HomeFragment(), 0, null, null)
                }
            })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // History data is read from local preferences, with no network call made here.
        initAdapter(preferences.getHistoryArray())
    }

    private fun initAdapter(array: ArrayList<History>) {
        val listener = object : FragmentAdapter.Listener {
            override fun onSelect(index: Int, title: String, oneCard: Int) {
                // 9999 is handled before any id lookup and never matches an entry.
                if (index == 9999) {
                    replaceFragment(HomeFragment(), 0, null, null)
                    return
                }
                // The loop has no break, so if several entries share an id, each match adds its
                // own fragment.
                for (history in array) {
                    if (history.id == index)
                        // The !! throws if a matched entry has a null point list. An empty list
                        // does nothing at all, not even a title change.
                        if (history.pointArray!!.isNotEmpty()) {
                            if (oneCard == 0) {
                                addFragment(
                                    FragmentList(),
                                    0,
                                    this@FragmentHistory,
                                    history.pointArray
                                )
                            }
                            // The detail view is positioned by the first point's id, not by index
                            // 0, and that id must not be null. A oneCard value other than 0 or 1
                            // adds no fragment but still sets the title.
                            if (oneCard == 1) {
                                addFragment(
                                    FragmentDetail(),
                                    history.pointArray!![0].id!!,
                                    this@FragmentHistory,
                                    history.pointArray
                                )
                            }
                            getMainActivity()!!.setTitle(title)
                        }
                }
            }

        }
        // The adapter takes one list per category. Only the History slot is filled, so it shows
        // just history cards.
        adapter = FragmentAdapter(
            listener,
            ArrayList<Menu>(),
            ArrayList<Management>(),
            ArrayList<Nature>(),
            array,
            ArrayList<Trails>(),
            ArrayList<Fauna>(),
            requireContext()
        )
        showFragmentAdapter(adapter)
    }
}
