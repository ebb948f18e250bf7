/*
 * Shows the nature entries from preferences.getNatureArray() as a list through FragmentAdapter and
 * opens the points of a chosen entry. A selection is matched against each Nature id. A match that
 * has points opens FragmentList or FragmentDetail, picked by oneCard, and sets the activity title.
 * Both the back button and the 9999 index replace the screen with HomeFragment.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.fragment.adapters.FragmentAdapter
import pl.renbelio.ilawskie_guide.models.Nature
import pl.renbelio.ilawskie_guide.models.PointArray

/**
 * Each FragmentNature holds its own adapter, and the latest view creation replaces it.
 */
class FragmentNature : BaseFragment() {
    companion object {
        private val TAG: String = FragmentNature::class.java.simpleName
    }
    private lateinit var adapter: FragmentAdapter

    override fun getLayout() = R.layout.fragment_view

    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        Log.e(TAG, position.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with this fragment as lifecycle owner and enabled from the start,
        // so while the fragment is started a back press goes to HomeFragment instead of the
        // default back handling.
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
        initAdapter(preferences.getNatureArray())
    }

    private fun initAdapter(array: ArrayList<Nature>) {
        val listener: FragmentAdapter.Listener = object : FragmentAdapter.Listener {
            override fun onSelect(index: Int, title: String, oneCard: Int) {
                // Index 9999 is checked before any id search and always leads back to
                // HomeFragment.
                if (index == 9999) {
                    replaceFragment(HomeFragment(), 0, null, null)
                } else {
                    // There is no break: every item whose id equals index acts, so duplicate
                    // ids add one fragment each.
                    for (nature in array) {
                        if (nature.id != null && nature.id == index) {
                            // An entry with an empty pointArray does nothing, not even a title
                            // change, while a null pointArray throws here.
                            if (nature.pointArray!!.size > 0) {
                                // oneCard 0 opens the list at position 0 and 1 opens the detail.
                                // Any other value opens nothing, yet the title below is still set.
                                if (oneCard == 0) {
                                    addFragment(FragmentList(), 0, this@FragmentNature,nature.pointArray)
                                }
                                if (oneCard == 1) {
                                    // The position passed is the id of the first point, which must
                                    // not be null.
                                    addFragment(FragmentDetail(), nature.pointArray!![0].id!!, this@FragmentNature,nature.pointArray)
                                }

                                getMainActivity()!!.setTitle(title)
                            }
                        }
                    }
                }
            }
        }
        // The nature list goes in the third list slot, and the other five are new empty lists.
        adapter = FragmentAdapter(
            listener, ArrayList(),
            ArrayList(), array, ArrayList(), ArrayList(), ArrayList(),requireContext()
        )
        showFragmentAdapter(adapter)
    }
}
