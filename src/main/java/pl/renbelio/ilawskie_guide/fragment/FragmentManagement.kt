/*
 * Lists management entries stored in preferences through a FragmentAdapter and opens the points of
 * the chosen entry. A back press, or choosing the adapter's index 9999, replaces the screen with
 * HomeFragment. Otherwise the entry with a matching id is looked up, and if it has points, a list
 * or detail screen is added with this fragment as its back target.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.fragment.adapters.FragmentAdapter
import pl.renbelio.ilawskie_guide.models.Management
import pl.renbelio.ilawskie_guide.models.PointArray

class FragmentManagement : BaseFragment() {

    companion object {
        private val TAG = FragmentManagement::class.java.simpleName
    }
    /**
     * Set only in initAdapter, which runs from onViewCreated, so it cannot be read before the view
     * exists.
     */
    private lateinit var adapter: FragmentAdapter

    override fun getLayout() = R.layout.fragment_view

    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        Log.e(TAG, position.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is enabled from the start and bound to this fragment's lifecycle, so it
        // stops handling back presses once the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button event
                replaceFragment(HomeFragment(), 0, null, null)
            }
        })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter(preferences.getManagementArray())
    }

    private fun initAdapter(array: ArrayList<Management>) {
        adapter = FragmentAdapter(object : FragmentAdapter.Listener {
            override fun onSelect(index: Int, title: String, oneCard: Int) {

                // 9999 marks the entry leading back to the home screen
                if (index == 9999) {
                    replaceFragment(HomeFragment(), 0, null, null)
                } else {
                    // The loop does not stop at the first match, so every entry sharing the
                    // selected id is handled in turn.
                    for (management in array) {
                        if (management.id != null && management.id == index) {
                            // An entry with an empty point list is skipped: nothing opens and the
                            // title stays unchanged.
                            if (management.pointArray!!.size > 0) {
                                if (oneCard == 0)
                                    addFragment(
                                        FragmentList(),
                                        0,
                                        this@FragmentManagement,
                                        management.pointArray
                                    )

                                // With oneCard 1 and a first point whose id is 7, FragmentDetail
                                // opens at position 7. A oneCard value other than 0 or 1 opens
                                // nothing but still sets the title below.
                                if (oneCard == 1)
                                    addFragment(
                                        FragmentDetail(),
                                        management.pointArray!![0].id!!,
                                        this@FragmentManagement,
                                        management.pointArray
                                    )
                                getMainActivity()!!.setTitle(title)
                            }
                        }
                    }

                }

            }

        }, arrayListOf(), array, arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), requireContext())
        showFragmentAdapter(adapter)
    }

}
