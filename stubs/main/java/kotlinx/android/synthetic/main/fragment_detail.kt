// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for
// layout/fragment_detail.xml (the plugin cannot run with Maven's Kotlin compiler).
package kotlinx.android.synthetic.main.fragment_detail

import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import pl.renbelio.ilawskie_guide.R

/**
 * In this stub, every access runs a fresh findViewById through requireView(), which throws when
 * the fragment has no view. The plugin's accessors cached found views per fragment and gave null
 * in that case.
 */
val Fragment.fragment_detail_name: TextView get() = requireView().findViewById(R.id.fragment_detail_name)
val Fragment.fragment_detail_wrap_map: FrameLayout get() = requireView().findViewById(R.id.fragment_detail_wrap_map)
val Fragment.fragment_detail_wrap_share: FrameLayout get() = requireView().findViewById(R.id.fragment_detail_wrap_share)
val Fragment.fragment_detail_image: ImageView get() = requireView().findViewById(R.id.fragment_detail_image)
val Fragment.fragment_detail_image_progress: ProgressBar get() = requireView().findViewById(R.id.fragment_detail_image_progress)
val Fragment.fragment_detail_web_view: WebView get() = requireView().findViewById(R.id.fragment_detail_web_view)
val Fragment.fragment_detail_dist_img: ImageView get() = requireView().findViewById(R.id.fragment_detail_dist_img)
val Fragment.fragment_detail_gallery_button: ImageView get() = requireView().findViewById(R.id.fragment_detail_gallery_button)
val Fragment.fragment_detail_bottom_slider_wrap: FrameLayout get() = requireView().findViewById(R.id.fragment_detail_bottom_slider_wrap)
val Fragment.fragment_detail_bottom_image_rv: RecyclerView get() = requireView().findViewById(R.id.fragment_detail_bottom_image_rv)
val Fragment.fragment_detail_facebook_button: ImageView get() = requireView().findViewById(R.id.fragment_detail_facebook_button)
val Fragment.fragment_detail_www_button: ImageView get() = requireView().findViewById(R.id.fragment_detail_www_button)
val Fragment.fragment_detail_phone_button: ImageView get() = requireView().findViewById(R.id.fragment_detail_phone_button)
