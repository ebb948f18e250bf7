/*
 * Shows a list of points handed over through onShown in a RecyclerView. Each point is marked as in
 * the planner or not, and row actions open detail, map detail, planner add or remove, or external
 * navigation. onShown must run before onViewCreated, because both lateinit fields are read there
 * and would throw if unset. Leaving the list kills the shared audio player on navigation, stop and
 * destroy.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng

import java.util.ArrayList

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.fragment.adapters.ListAdapter
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.utils.AvailableNetwork
import pl.renbelio.ilawskie_guide.utils.Events
import pl.renbelio.ilawskie_guide.utils.PlayAudioManager

class FragmentList : BaseFragment() {
    companion object {
        private val TAG: String = FragmentList::class.java.simpleName
    }
    /**
     * Kept so onDestroy can clear its disposable.
     */
    private lateinit var adapter: ListAdapter

    override fun getLayout() = R.layout.fragment_list
    /**
     * Stored by onShown, but not read anywhere in this class.
     */
    private lateinit var back: BaseFragment
    private lateinit var array: ArrayList<PointArray>

    /**
     * Null back or array arguments throw here, because these values are required.
     */
    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        this.back = back!!
        this.array = array!!
        Log.e(TAG, position.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back pops only this fragment, so the screen that added it shows again.
                    removeFragment(this@FragmentList)
                }
            })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter(array)
    }

    private fun initAdapter(array: ArrayList<PointArray>) {
        // The progress bar is hidden at once because the data is already in memory.
        requireView().findViewById<ProgressBar>(R.id.fragment_list_progress).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.fragment_list_rv).visibility = View.VISIBLE

        // Planner state is matched by name and refreshed on every view creation, so changes made
        // elsewhere appear when returning here.
        for (item in array) {
            item.isAdded = haveInPlanner(item.name)
        }
        val listener = object : ListAdapter.Listener {
            override fun onSelect(index: Int, title: String) {

               // The adapter's index is passed as the position and the whole array goes along.
               // Audio is killed after adding so playback from this screen does not continue.
               addFragment(FragmentDetail(), index, this@FragmentList, array)
               getMainActivity()!!.setTitle(title)
               PlayAudioManager.killMediaPlayer()
            }

            override fun onMapClick(point: PointArray?, title: String) {
                // The point's id is the position, so a null point or id throws here.
                addFragment(FragmentMapDetail(),point!!.id!!, this@FragmentList, array)
                PlayAudioManager.killMediaPlayer()
            }

            override fun onPlannerAdd(point: PointArray?) {
                addToPlanner(point)
            }

            override fun onPlannerRemove(point: PointArray?) {
                removeFromPlanner(point)
            }

            // Navigation opens only when both coordinates are present, and otherwise the click is
            // ignored. context!! throws if the fragment is detached.
            override fun onDistanceClick(point: PointArray?) {
                if (point!!.latitude != null && point.longitude != null)
                    Events.openNav(context!!, LatLng(point.latitude!!, point.longitude!!))
            }
        }
        // Network availability is checked once when the adapter is built, and is not updated while
        // the list is shown.
        adapter = ListAdapter(
            listener,
            array,
            requireContext(),
            AvailableNetwork().verifyAvailableNetwork(getMainActivity()!!)
        )
        requireView().findViewById<RecyclerView>(R.id.fragment_list_rv).layoutManager = LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false)
        // Row changes are not expected to resize the RecyclerView, which lets it skip relayout.
        requireView().findViewById<RecyclerView>(R.id.fragment_list_rv).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.fragment_list_rv).adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        Log.e(TAG, "onStart")
    }

    override fun onStop() {
        super.onStop()
        Log.e(TAG, "onStop")
        // Audio stops whenever the fragment is no longer visible, not only on navigation.
        PlayAudioManager.killMediaPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e(TAG, "onDestroy")
        PlayAudioManager.killMediaPlayer()
        // The check guards the case where the fragment is destroyed before initAdapter ran, such
        // as when the view was never created.
        if (::adapter.isInitialized) adapter.disposable.clear()
    }
}
