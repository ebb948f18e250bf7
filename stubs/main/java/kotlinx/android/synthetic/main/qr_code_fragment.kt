// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for
// layout/qr_code_fragment.xml (the plugin cannot run with Maven's Kotlin compiler).
package kotlinx.android.synthetic.main.qr_code_fragment.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import pl.renbelio.ilawskie_guide.R

val View.fragment_qr_code_wrap: SlidingUpPanelLayout get() = findViewById(R.id.fragment_qr_code_wrap)
val View.fragment_qr_panel_state_img: ImageView get() = findViewById(R.id.fragment_qr_panel_state_img)
val View.list_fragment_progress_bar: ProgressBar get() = findViewById(R.id.list_fragment_progress_bar)
val View.list_fragment_qr_scanner_view: DecoratedBarcodeView get() = findViewById(R.id.list_fragment_qr_scanner_view)
val View.fragment_qr_code_list_rv: RecyclerView get() = findViewById(R.id.fragment_qr_code_list_rv)
