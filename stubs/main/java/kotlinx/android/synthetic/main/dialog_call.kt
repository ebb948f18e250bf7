// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for
// layout/dialog_call.xml (the plugin cannot run with Maven's Kotlin compiler).
package kotlinx.android.synthetic.main.dialog_call.view

import android.view.View
import android.widget.Button
import android.widget.TextView

import pl.renbelio.ilawskie_guide.R

val View.dialog_call_number: TextView get() = findViewById(R.id.dialog_call_number)
val View.dialog_call_button_negative: Button get() = findViewById(R.id.dialog_call_button_negative)
val View.dialog_call_button_positive: Button get() = findViewById(R.id.dialog_call_button_positive)
