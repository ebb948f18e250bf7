/*
 * Provides the common base for the app's screen fragments. Each subclass supplies its layout and
 * takes its navigation arguments through onShown, which addFragment and replaceFragment call on
 * the new fragment just before committing a transaction into the main_activity_navigation
 * container. onCreate and the navigation helpers reach the host through getMainActivity and
 * dereference it with !!, so they need the fragment attached to a MainActivity. The remaining
 * helpers set up RecyclerViews and status views in the inflated layout, prepare a WebView for HTML
 * content, and keep planner, QR-scan and quiz-answer state in Preferences.
 */
package pl.renbelio.ilawskie_guide.base

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.fragment.adapters.FragmentAdapter
import pl.renbelio.ilawskie_guide.fragment.adapters.ListAdapter
import pl.renbelio.ilawskie_guide.landing.MainActivity
import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.utils.DataManager
import pl.renbelio.ilawskie_guide.utils.Events
import pl.renbelio.ilawskie_guide.utils.GreedDecoration
import pl.renbelio.ilawskie_guide.utils.Preferences
import pl.renbelio.ilawskie_guide.utils.ViewUtil

abstract class BaseFragment : Fragment() {

    /**
     * Built in onCreate from the application context; reading it earlier throws because the
     * property is lateinit.
     */
    lateinit var preferences: Preferences
        protected set
    /**
     * Shared container that subclasses can add their Rx subscriptions to.
     */
    protected val disposable = CompositeDisposable()
    /**
     * Created on first access with DEFAULT_SERVER_URL, so a subclass that never uses it never
     * builds a client.
     */
    protected val client by lazy { RetrofitClient.create(DataManager.DEFAULT_SERVER_URL) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after attach, so the context chain is available here; the !! throws if no
        // MainActivity is found in it.
        preferences = Preferences(getMainActivity()!!.applicationContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayout(), container, false)
    }

    /**
     * Member extension usable only inside this class and its subclasses; does nothing when the
     * view or the activity is null.
     */
    fun Fragment.hideKeyboard() {
        view?.run { activity?.hideKeyboard(this) }
    }

    fun Activity.hideKeyboard() {
        // With no focused view, a new View is created so the call can still go through.
        hideKeyboard(currentFocus ?: View(this))
    }

    fun Context.hideKeyboard(view: View) {
        (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    abstract fun getLayout(): Int

    /**
     * Receives the navigation arguments before the transaction commits, which means before this
     * fragment's view exists.
     */
    abstract fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?)

    // Unwraps the context chain until the hosting MainActivity is found
    fun getMainActivity(): MainActivity? {
        // The local shadows Fragment.context, which is null when detached; in that case the loop
        // is skipped and null is returned.
        var context = context
        while (context is ContextWrapper) {
            if (context is MainActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Any exception, including the NPE when no MainActivity is found, is only printed, so onShown
     * may already have run while no fragment was added. The add keeps the current fragment
     * underneath, and back pops the new one.
     */
    fun addFragment(fragment: BaseFragment, position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        try {
            fragment.onShown(position, back, array)
            getMainActivity()!!.supportFragmentManager.beginTransaction().addToBackStack(null).add(R.id.main_activity_navigation, fragment).commit()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun removeFragment(fragment: BaseFragment) {
        // The title is cleared before removal; unlike the other navigation helpers, failures here
        // are not caught.
        getMainActivity()!!.setTitle(null)
        getMainActivity()!!.supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    fun replaceFragment(fragment: BaseFragment, position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        try {
            // Order is: clear the title, hand over the arguments, then replace. The back stack
            // entry lets back restore the previous fragment.
            getMainActivity()!!.setTitle(null)
            fragment.onShown(position, back, array)
            getMainActivity()!!.supportFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.main_activity_navigation, fragment).commit()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The content is an HTML string loaded with UTF-8. JavaScript, DOM storage and multiple
     * windows are enabled, file access is disabled, and safe browsing is turned on only from API
     * 26.
     */
    fun initWebView(webView: WebView, ctx: Context, data: String) {
        webView.settings.defaultFontSize = 16
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isScrollbarFadingEnabled = false
        webView.loadData(data, "text/html; charset=utf-8", "UTF-8")
        webView.settings.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            blockNetworkImage = false
            loadsImagesAutomatically = true
            if (Build.VERSION.SDK_INT >= 26)
                safeBrowsingEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            mediaPlaybackRequiresUserGesture = false
            domStorageEnabled = true
            setSupportMultipleWindows(true)
            loadWithOverviewMode = true
            allowContentAccess = true
            setGeolocationEnabled(true)
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            allowFileAccess = false
        }
        webView.fitsSystemWindows = true
        webView.webViewClient = object : WebViewClient() {
            // Every link is passed to Events.openURL, and returning true stops the WebView from
            // loading it. Errors, such as context!! after detach, are swallowed.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                try {
                    Events.openURL(url, context!!)
                } catch (e: Throwable) {
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }
    }


    /**
     * Holds the last built dialog so the negative button's listener can dismiss it.
     */
    private var dialogCall: AlertDialog? = null

    private fun buildCallDialog(number: String) {
        val builder = AlertDialog.Builder(context)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_call, null)

        builder.setView(dialogLayout)

        dialogLayout.findViewById<TextView>(R.id.dialog_call_number).text = number

        dialogLayout.findViewById<Button>(R.id.dialog_call_button_negative).setOnClickListener {
            dialogCall!!.dismiss()
        }

        // Passes the number to Events.makeCall; only the negative button dismisses the dialog.
        dialogLayout.findViewById<Button>(R.id.dialog_call_button_positive).setOnClickListener {
            Events.makeCall(number, requireContext())
        }

        // Assigned before show, so the click listeners, which run later, see a non-null dialog.
        dialogCall = builder.create()
        dialogCall!!.show()
    }

    fun showFragmentAdapter(adapter: FragmentAdapter) {
        // Three-column grid on fragment_rv with 8dp spacing converted to pixels. Requires a
        // created view containing that id.
        view!!.findViewById<RecyclerView>(R.id.fragment_rv).layoutManager = GridLayoutManager(requireContext(), 3)
        view!!.findViewById<RecyclerView>(R.id.fragment_rv).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.fragment_rv).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.fragment_rv).addItemDecoration(GreedDecoration(ViewUtil.dp2px(8F)))
    }

    fun showListAdapter(adapter: ListAdapter) {
        // Vertical list on fragment_list_rv, which must exist in the subclass layout.
        view!!.findViewById<RecyclerView>(R.id.fragment_list_rv).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.fragment_list_rv).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.fragment_list_rv).adapter = adapter
    }

    fun showHideFragment(progress: Boolean, rv: Boolean, connection: Boolean, error: Boolean) {
        view!!.findViewById<RecyclerView>(R.id.fragment_rv).visibility = if (rv) View.VISIBLE else View.GONE
    }

    fun showHideList(progress: Boolean, rv: Boolean, connection: Boolean, error: Boolean) {
        // Each flag drives one view, and GONE frees its space. For example, (true, false, false,
        // false) leaves only the progress bar shown.
        view!!.findViewById<ProgressBar>(R.id.fragment_list_progress).visibility = if (progress) View.VISIBLE else View.GONE
        view!!.findViewById<RecyclerView>(R.id.fragment_list_rv).visibility = if (rv) View.VISIBLE else View.GONE
        view!!.findViewById<ImageView>(R.id.fragment_list_connection_error).visibility = if (connection) View.VISIBLE else View.GONE
        view!!.findViewById<ImageView>(R.id.fragment_list_error).visibility = if (error) View.VISIBLE else View.GONE
    }

    fun setBackground(drawable: Int) {
        view!!.findViewById<ConstraintLayout>(R.id.fragment_back).setBackgroundResource(drawable)
    }

    fun addToPlanner(point: PointArray?) {
        // The key is suffixed with the stored CURRENTLANG value, so each language keeps its own
        // planner list. No duplicate check is made, so adding a point twice stores it twice, and a
        // null point throws.
        var plannerArray = preferences.getPointArray("PlannerArray" + preferences.getString("CURRENTLANG"))
        plannerArray.add(point!!)
        preferences.putPointArray("PlannerArray" + preferences.getString("CURRENTLANG"), plannerArray)
    }

    fun removeFromPlanner(point: PointArray?) {
        var plannerArray = preferences.getPointArray("PlannerArray" + preferences.getString("CURRENTLANG"))
        // Rebuilds the list without every entry whose name equals the point's name, so matching is
        // by name, not by id.
        var list = arrayListOf<PointArray>()
        plannerArray.forEach {
            if (it.name != point!!.name)
                list.add(it)
        }

        preferences.putPointArray("PlannerArray" + preferences.getString("CURRENTLANG"), list)
    }

    fun haveInPlanner(name: String?): Boolean {
        var plannerArray = preferences.getPointArray("PlannerArray" + preferences.getString("CURRENTLANG"))
        // With an empty list the result is false. Otherwise it returns true at the first equal
        // name; for example, a null name matches an entry whose name is null.
        if (plannerArray.size > 0 || name == null) {
            plannerArray.forEach {
                if (it.name == name)
                    return true
            }
        }
        return false
    }

    // Updates the scan date of an already scanned point, otherwise stores the point as newly scanned
    fun scanQR(point: PointArray?) {
        // Unlike the planner, this key has no language suffix, so scans are shared across
        // languages. Entries are matched by id, and the time is formatted as yyyy/MM/dd HH:mm:ss.
        var qrArray = preferences.getPointArray("QrScanArray")
        var formatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        var dateAndTime = formatter.format(Date())
        if (qrArray.size > 0) {
            // The range is fixed at the starting size. A match updates that entry and returns.
            // Otherwise the last index appends the point; for example, with stored ids 1, 2, 3 and
            // a scan of id 5, indices 0 and 1 pass and index 2 appends.
            for (index in 0 until qrArray.size) {
                if (qrArray[index].id == point!!.id) {
                    qrArray[index].scanData = dateAndTime
                    // The key is removed and then rewritten with the updated list.
                    preferences.remove("QrScanArray")
                    preferences.putPointArray("QrScanArray", qrArray)
                    return
                } else if (index == qrArray.size - 1) {
                    point.scanData = dateAndTime
                    qrArray.add(point)
                    preferences.putPointArray("QrScanArray", qrArray)
                }
            }
        } else {
            // The first scan ever stored creates the list.
            point!!.scanData = dateAndTime
            qrArray.add(point)
            preferences.putPointArray("QrScanArray", qrArray)
        }
    }

    /**
     * Quiz state is stored per question position under keys such as correct_3, answer1_3 and
     * answer2_3.
     */
    fun Preferences.setCorrectAnswer(position: Int) {
        putBoolean("correct_$position", true)
    }

    fun Preferences.isCorrectAnswer(position: Int): Boolean {
        return getBoolean("correct_$position")
    }

    fun Preferences.removeCorrectAnswer(position: Int) {
        remove("correct_$position")
    }

    fun Preferences.setAnswer1(position: Int, answer: Int) {
        putInt("answer1_$position", answer)
    }

    fun Preferences.getAnswer1(position: Int): Int {
        // Returns -1 when no answer is stored for that position; getAnswer2 behaves the same way.
        return getInt("answer1_$position", -1)
    }

    fun Preferences.removeAnswer1(position: Int) {
        remove("answer1_$position")
    }

    fun Preferences.setAnswer2(position: Int, answer: Int) {
        putInt("answer2_$position", answer)
    }

    fun Preferences.getAnswer2(position: Int): Int {
        return getInt("answer2_$position", -1)
    }

    fun Preferences.removeAnswer2(position: Int) {
        remove("answer2_$position")
    }
}
