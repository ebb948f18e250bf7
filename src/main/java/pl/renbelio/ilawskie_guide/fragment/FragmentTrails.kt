/*
 * Lists the trails from preferences.getTrailsArray() through FragmentAdapter and opens the content
 * of a chosen trail. A selection is matched against each Trails id. When the trail has points,
 * oneCard 0 opens FragmentList and 1 opens FragmentDetail, while oneCard 2 opens FragmentQuestList
 * with the trail's pointArray. The back button and the 9999 index both replace the screen with
 * HomeFragment.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.fragment.adapters.FragmentAdapter
import pl.renbelio.ilawskie_guide.fragment.quest.FragmentQuestList
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.models.Trails

class FragmentTrails : BaseFragment() {
    companion object {
        private val TAG: String = FragmentTrails::class.java.simpleName
    }
    private lateinit var adapter: FragmentAdapter

    override fun getLayout() = R.layout.fragment_view

    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        Log.e(TAG, position.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle and enabled at once, so back goes to HomeFragment only
        // while this fragment is started.
        this.activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    replaceFragment(HomeFragment(), 0, null, null)
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter(preferences.getTrailsArray())
    }

    private fun initAdapter(array: ArrayList<Trails>) {
        val listener: FragmentAdapter.Listener = object : FragmentAdapter.Listener {
            override fun onSelect(index: Int, title: String, oneCard: Int) {
                // Index 9999 is handled before the id search and always returns to
                // HomeFragment.
                if (index == 9999) {
                    replaceFragment(HomeFragment(), 0, null, null)
                } else {
                    // Every trail whose id matches acts, so two trails sharing an id open two
                    // screens.
                    for (trail in array) {
                        if (trail.id != null && trail.id == index) {
                            // pointArray must be non-null here even for oneCard 2. That case is
                            // tested outside this size check, so an empty pointArray still opens
                            // FragmentQuestList.
                            if (trail.pointArray!!.size > 0) {
                                if (oneCard == 0) {
                                    addFragment(FragmentList(), 0, this@FragmentTrails,trail.pointArray)
                                }
                                if (oneCard == 1) {
                                    // The position is the id of the first point, and a null id
                                    // throws.
                                    addFragment(FragmentDetail(), trail.pointArray!![0].id!!, this@FragmentTrails,trail.pointArray)
                                }
                                // Set for any oneCard once points exist, so with oneCard 2 and a
                                // non-empty pointArray the same title is set twice.
                                getMainActivity()!!.setTitle(title)
                            }
                            if (oneCard == 2) {
                                addFragment(FragmentQuestList(), 0, this@FragmentTrails,trail.pointArray)
                                getMainActivity()!!.setTitle(title)
                            }
                        }
                    }
                }
            }
        }
        // The trails go in the fifth list slot, and the other five lists are new and empty.
        adapter = FragmentAdapter(
            listener, ArrayList(),
            ArrayList(), ArrayList(), ArrayList(), array, ArrayList(),requireContext()
        )
        showFragmentAdapter(adapter)
    }


}
