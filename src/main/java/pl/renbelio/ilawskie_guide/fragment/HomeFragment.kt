/*
 * Start screen: it resets the title history, sets the home title, shows the language bar and the
 * menu list, and guards closing the app. Menu items from preferences with home equal to 1 feed
 * FragmentAdapter. A selected index from 1 to 8 adds the matching section fragment with this
 * fragment as the back reference, and then the title is set. Language buttons restart the app
 * through LaunchActivity with a lang extra. A back press builds a confirm dialog whose positive
 * button finishes the activity. The dialog is kept in dialogClose so its own buttons can dismiss
 * it.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.fragment.adapters.FragmentAdapter
import pl.renbelio.ilawskie_guide.fragment.quest.FragmentQuestList
import pl.renbelio.ilawskie_guide.landing.LaunchActivity
import pl.renbelio.ilawskie_guide.models.Menu
import pl.renbelio.ilawskie_guide.models.PointArray

class HomeFragment : BaseFragment() {

    companion object {
        private val TAG: String = HomeFragment::class.java.simpleName
    }
    private var adapter: FragmentAdapter? = null
    /**
     * Assigned in buildCloseDialog before show, so the dialog's button listeners find it set. Each
     * back press builds a new dialog and overwrites the reference.
     */
    internal var dialogClose: AlertDialog? = null

    override fun getLayout() = R.layout.fragment_view

    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        Log.e(TAG, position.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike the section screens, back here does not navigate but asks whether to close the
        // app.
        this.activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    buildCloseDialog()
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared on every view creation, so its contents are reset each time home is shown again.
        getMainActivity()!!.titleArray.clear()
        getMainActivity()!!.setTitle(requireContext().resources.getString(R.string.home_fragment_title))

        // Of the fragments shown, only this one makes these views visible, although all of them
        // use fragment_view.
        val wrap: LinearLayout = requireView().findViewById(R.id.fragment_lang_wrap)
        wrap.visibility = View.VISIBLE
        val rv: RecyclerView = requireView().findViewById(R.id.fragment_rv)
        rv.visibility = View.VISIBLE


        initAdapter(preferences.getMenuArray())

        val plButton: ImageView = requireView().findViewById(R.id.fragment_pl_button)
        plButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the language already stored under CURRENTLANG does nothing; only a
                // different one restarts the app.
                if (preferences.getString("CURRENTLANG") != "pl") {
                    setLang("pl")
                }
            }
        })
        val enButton: ImageView = requireView().findViewById(R.id.fragment_en_button)
        enButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (preferences.getString("CURRENTLANG") != "en") {
                    setLang("en")
                }
            }
        })
        val deButton: ImageView = requireView().findViewById(R.id.fragment_de_button)
        deButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (preferences.getString("CURRENTLANG") != "de") {
                    setLang("de")
                }
            }
        })
    }

    /**
     * LaunchActivity is started first and the current main activity is then finished, so only the
     * new launch flow remains. It receives the chosen code, for example "de", in the lang extra.
     */
    private fun setLang(lang: String) {
        val loading = Intent(getMainActivity()!!, LaunchActivity::class.java)
        loading.putExtra("lang", lang)
        startActivity(loading)
        getMainActivity()!!.finish()
    }

    private fun initAdapter(array: ArrayList<Menu>) {
        val menu: ArrayList<Menu> = ArrayList()
        // Keeps only items with home equal to 1, in their original order. An empty result gives an
        // empty menu.
        for (item in array) {
            if (item.home == 1) {
                menu.add(item)
            }
        }

        val listener: FragmentAdapter.Listener = object : FragmentAdapter.Listener {
            override fun onSelect(index: Int, title: String, oneCard: Int) {
                // There is no else branch: an index such as 9 adds no fragment, but the title is
                // still set below.
                when (index) {
                    1 -> addFragment(FragmentMap(), 0, this@HomeFragment,null)
                    2 -> addFragment(FragmentTrails(), 0, this@HomeFragment,null)
                    3 -> addFragment(FragmentManagement(), 0, this@HomeFragment,null)
                    4 -> addFragment(FragmentNature(), 0, this@HomeFragment,null)
                    5 -> addFragment(FragmentHistory(), 0, this@HomeFragment,null)
                    6 -> addFragment(FragmentQuestList(), 0, this@HomeFragment,null)
                    7 -> addFragment(FragmentQRCode(), 0, this@HomeFragment,null)
                    8 -> addFragment(FragmentApp(), 0, this@HomeFragment,null)
                }
                getMainActivity()!!.setTitle(title)
            }
        }
        adapter = FragmentAdapter(
            listener, menu,
            ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(),requireContext()
        )
        showFragmentAdapter(adapter!!)
    }

    private fun buildCloseDialog() {
        // The buttons come from the custom dialog_close_app layout rather than from the builder,
        // so each must dismiss the dialog itself through dialogClose. The layout is inflated with
        // no parent, which is why InflateParams is suppressed.
        val dialogCloseApp = AlertDialog.Builder(context)
        val inflater = layoutInflater
        @SuppressLint("InflateParams") val dialogWrap: View =
            inflater.inflate(R.layout.dialog_close_app, null)
        dialogCloseApp.setView(dialogWrap)

        val negativeButton: Button = dialogWrap.findViewById(R.id.dialog_close_button_negative)
        negativeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialogClose!!.dismiss()
            }

        })

        val positiveButton: Button = dialogWrap.findViewById(R.id.dialog_close_button_positive)
        positiveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
               dialogClose!!.dismiss()
               getMainActivity()!!.finish()
            }
        })

        dialogClose = dialogCloseApp.create()
        dialogClose!!.show()
    }
}
