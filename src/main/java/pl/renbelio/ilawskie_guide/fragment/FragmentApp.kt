/*
 * Shows the about-app string resource as HTML in a web view and takes over the back button. When
 * back is pressed, the main activity first gets a chance to handle it through
 * switchMenuFromFragment. Only if that returns false does the app go back to HomeFragment.
 */
package pl.renbelio.ilawskie_guide.fragment

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout

import java.util.ArrayList

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.base.BaseFragment
import pl.renbelio.ilawskie_guide.models.PointArray

class FragmentApp : BaseFragment() {
    companion object {
        private val TAG: String = FragmentApp::class.java.simpleName
    }

    override fun getLayout() = R.layout.fragment_app

    override fun onShown(position: Int, back: BaseFragment?, array: ArrayList<PointArray>?) {
        Log.e(TAG, position.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, so it only intercepts back while the
        // fragment is at least started.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (getMainActivity()!!.switchMenuFromFragment()) {
                        return
                    }
                    replaceFragment(HomeFragment(), 0, null, null)
                }
            })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The plain text is wrapped in a page with a device-width viewport and justified body.
        // Newlines become br tags because HTML would otherwise collapse them into spaces.
        initWebView(
            requireView().findViewById(R.id.fragment_app),
            requireContext(),
            "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'></head>  <body style='text-align:justify;'> " + requireContext().resources.getString(
                R.string.about_app
            ).replace("\n", "<br>")
                    + " </body></html>"
        )
        // Setting a listener, even an empty one, makes the background clickable, so taps on it are
        // consumed instead of reaching views underneath.
        requireView().findViewById<ConstraintLayout>(R.id.fragment_app_background).setOnClickListener {

        }
    }
}
