/*
 * Binds a list of Menu entries into rows of a name label and a category icon, and hands a tapped
 * row's menu index and title to Listener. Each bind copies the entry's index and display name into
 * the view holder, and the holder's click handler reads them back, so a click reports whatever
 * that holder last bound.
 */
package pl.renbelio.ilawskie_guide.fragment.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.models.Menu
import pl.renbelio.ilawskie_guide.utils.Image

class MenuAdapter(
     private var listener: Listener,
    private val items: ArrayList<Menu>,
     ctx: Context
) : RecyclerView.Adapter<MenuAdapter.VerticalRecyclerViewHolder>() {

    /**
     * In this class it is read only when resolving the category icon during binding.
     */
    var context: Context

    init {
        this.context = ctx
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalRecyclerViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.view_item_menu, parent, false)
        return VerticalRecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: VerticalRecyclerViewHolder, position: Int) {
        try {
            val item = items[position]
            holder.let {
                // Marks the holder not recyclable, so RecyclerView does not reuse it for another
                // position and the id and title stored on it stay with this row.
                it.setIsRecyclable(false)
                // id is the Menu's own index, not the list position; this is the value onSelect
                // receives.
                it.id = item.index
                it.name.text = getName(item.name)
                it.title = getName(item.name)

                it.image.setImageDrawable(
                    Image.getCategoriesIcon(
                        item.icon,
                        context
                    )
                )

            }
        } catch (e: java.lang.Error) {
        }
    }

    /**
     * Falls back to the placeholder "***" when an entry has no name, so neither the label nor the
     * reported title is ever null.
     */
    private fun getName(name: String?): String {
        return if (name != null) {
            name
        } else {
            "***"
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface Listener {
        fun onSelect(index: Int, title: String)
    }

    inner class VerticalRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays -1, with an empty title, until the holder is first bound.
         */
        var id = -1
        var title = ""
        var name = itemView.findViewById<TextView>(R.id.item_menu_name)
        var image = itemView.findViewById<ImageView>(R.id.item_menu_image)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onSelect(id, title)
                }
            })
        }
    }
}
