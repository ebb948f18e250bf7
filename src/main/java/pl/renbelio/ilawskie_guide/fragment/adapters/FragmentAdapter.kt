/*
 * Feeds one RecyclerView from one of six lists: the first non-empty list in the order menu,
 * management, nature, history, trails, fauna provides every row. The constructor appends a back
 * entry to the first non-empty content list, which adds one row to what getItemCount reports.
 * Binding copies the title, id and oneCard of the chosen element into the holder. The holder's
 * click handler then passes those values to Listener.onSelect.
 */
package pl.renbelio.ilawskie_guide.fragment.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.models.Fauna
import pl.renbelio.ilawskie_guide.models.History
import pl.renbelio.ilawskie_guide.models.Management
import pl.renbelio.ilawskie_guide.models.Menu
import pl.renbelio.ilawskie_guide.models.Nature
import pl.renbelio.ilawskie_guide.models.Trails
import pl.renbelio.ilawskie_guide.utils.Back
import pl.renbelio.ilawskie_guide.utils.Image

/**
 * The lists are stored by reference, so the back entry added in init also appears in the caller's
 * list.
 */
class FragmentAdapter(listener: Listener,
                      menuArray: ArrayList<Menu>,
                      managementArray: ArrayList<Management>,
                      natureArray: ArrayList<Nature>,
                      historyArray: ArrayList<History>,
                      trailsArray: ArrayList<Trails>,
                      faunaArray: ArrayList<Fauna>,
                      ctx: Context) : RecyclerView.Adapter<FragmentAdapter.VerticalRecyclerViewHolder>() {
    private var listener: Listener
    private var menu: ArrayList<Menu>
    private var management: ArrayList<Management>
    private var nature: ArrayList<Nature>
    private var history: ArrayList<History>
    private var trails: ArrayList<Trails>
    private var fauna: ArrayList<Fauna>
    var context: Context

    init {

        this.listener = listener
        this.menu = menuArray
        this.management = managementArray
        this.nature = natureArray
        this.history = historyArray
        this.trails = trailsArray
        this.fauna = faunaArray
        this.context = ctx

        // Append a "back" entry to the first non-empty sub-list
        if (!this.management.isEmpty()) {
            this.management.add(Back().addInPark(context))
        } else if (!this.nature.isEmpty()) {
            this.nature.add(Back().addInNature(context))
        } else if (!this.history.isEmpty()) {
            this.history.add(Back().addInEducation(context))
        } else if (!this.trails.isEmpty()) {
            this.trails.add(Back().addInTrails(context))
        } else if (!this.fauna.isEmpty()) {
            this.fauna.add(Back().addInFauna(context))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalRecyclerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item, parent, false)
        return VerticalRecyclerViewHolder(view)
    }

    /**
     * Every field picks its list with the same priority order as getItemCount, so position always
     * falls inside the list being shown. Example: with menu empty and three management items plus
     * the back entry, there are 4 rows, and position 3 binds the back entry.
     */
    override fun onBindViewHolder(holder: VerticalRecyclerViewHolder, position: Int) {
        try {
            holder.setIsRecyclable(false)
            // The title is kept as a String for the click callback, while the same text is also
            // set on the TextView below.
            holder.title = if (!menu.isEmpty()) {
                getName(menu[position].name)
            } else if (!management.isEmpty()) {
                getName(management[position].name)
            } else if (!nature.isEmpty()) {
                getName(nature[position].name)
            } else if (!history.isEmpty()) {
                getName(history[position].name)
            } else if (!trails.isEmpty()) {
                getName(trails[position].name)
            } else if (!fauna.isEmpty()) {
                getName(fauna[position].name)
            } else {
                ""
            }
            // Menu rows report their index. The other lists report id, which must be non-null or
            // the !! throws.
            holder.id = if (!menu.isEmpty()) {
                menu[position].index
            } else if (!management.isEmpty()) {
                management[position].id!!
            } else if (!nature.isEmpty()) {
                nature[position].id!!
            } else if (!history.isEmpty()) {
                history[position].id!!
            } else if (!trails.isEmpty()) {
                trails[position].id!!
            } else if (!fauna.isEmpty()) {
                fauna[position].id!!
            } else {
                0
            }
            // Menu rows always pass 0 for oneCard.
            holder.oneCard = if (!menu.isEmpty()) {
                0
            } else if (!management.isEmpty()) {
                management[position].oneCard
            } else if (!nature.isEmpty()) {
                nature[position].oneCard
            } else if (!history.isEmpty()) {
                history[position].oneCard
            } else if (!trails.isEmpty()) {
                trails[position].oneCard
            } else if (!fauna.isEmpty()) {
                fauna[position].oneCard
            } else {
                0
            }
            holder.name.text = if (!menu.isEmpty()) {
                getName(menu[position].name)
            } else if (!management.isEmpty()) {
                getName(management[position].name)
            } else if (!nature.isEmpty()) {
                getName(nature[position].name)
            } else if (!history.isEmpty()) {
                getName(history[position].name)
            } else if (!trails.isEmpty()) {
                getName(trails[position].name)
            } else if (!fauna.isEmpty()) {
                getName(fauna[position].name)
            } else {
                // When every list is empty, getItemCount returns 0, so no rows are bound through
                // these fallback branches.
                null
            }
            val icon = if (!menu.isEmpty()) {
                menu[position].icon
            } else if (!management.isEmpty()) {
                management[position].icon
            } else if (!nature.isEmpty()) {
                nature[position].icon
            } else if (!history.isEmpty()) {
                history[position].icon
            } else if (!trails.isEmpty()) {
                trails[position].icon
            } else if (!fauna.isEmpty()) {
                fauna[position].icon
            } else {
                null
            }
            // Each row's icon is resolved through Image.getCategoriesIcon using the adapter's
            // context.
            holder.image.setImageDrawable(Image.getCategoriesIcon(icon, context))
        } catch (exception: Error) {
        }
    }

    override fun getItemCount(): Int {
        // This order must stay the same as the order in onBindViewHolder, or a position could
        // index past the end of a different list.
        return if (!menu.isEmpty()) {
            menu.size
        } else if (!management.isEmpty()) {
            management.size
        } else if (!nature.isEmpty()) {
            nature.size
        } else if (!history.isEmpty()) {
            history.size
        } else if (!trails.isEmpty()) {
            trails.size
        } else if (!fauna.isEmpty()) {
            fauna.size
        } else {
            0
        }
    }

    /**
     * A missing name is shown as placeholder text asking for a name from the CMS, unlike
     * FilterAdapter, which shows an empty string.
     */
    private fun getName(name: String?): String {
        return name ?: "Enter a name from the CMS"
    }

    /**
     * id starts at -1 and title starts empty until the first bind. The click handler is set once
     * here but reads the fields when clicked, so it always reports the values of the most recent
     * bind.
     */
    inner class VerticalRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView
        var image: ImageView
        var id: Int = -1
        var oneCard: Int = 0
        var title: String = ""

        init {
            name = itemView.findViewById(R.id.item_menu_name)
            image = itemView.findViewById(R.id.item_menu_image)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener.onSelect(id, title, oneCard)
                }
            })
        }
    }

    /**
     * onSelect gets the bound row's id or menu index, its title, and its oneCard value.
     */
    interface Listener {
        fun onSelect(index: Int, title: String, oneCard: Int)
    }
}
