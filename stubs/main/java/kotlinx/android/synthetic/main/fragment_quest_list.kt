// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for
// layout/fragment_quest_list.xml (the plugin cannot run with Maven's Kotlin compiler).
package kotlinx.android.synthetic.main.fragment_quest_list

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import pl.renbelio.ilawskie_guide.R

val Fragment.fragment_quest_list_rv: RecyclerView get() = requireView().findViewById(R.id.fragment_quest_list_rv)
