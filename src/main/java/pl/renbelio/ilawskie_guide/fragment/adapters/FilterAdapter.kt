/*
 * Shows a flat list of Filter rows in which rows whose type is not 0 are drawn as bold category
 * headers and type-0 rows are drawn as child entries that collapse when not open. The adapter
 * holds the caller's list and changes its Filter objects in place. Toggling a switch flips
 * isCheck, and clicking a header flips open on that header and on every row whose idCat equals its
 * id. After either change the whole list goes to the Listener. No notify call is made here, so any
 * redraw has to come from the caller.
 */
package pl.renbelio.ilawskie_guide.fragment.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.models.Filter
import pl.renbelio.ilawskie_guide.utils.Image

/**
 * Keeps the given list by reference, so changes made through the switches and header clicks are
 * visible in the caller's list.
 */
class FilterAdapter(
    listener: Listener,
    array: ArrayList<Filter>,
    ctx: Context
) : RecyclerView.Adapter<FilterAdapter.VerticalRecyclerViewHolder>() {
    private var items: ArrayList<Filter>
    private var listener: Listener
    var context: Context = ctx

    init {
        this.items = array
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalRecyclerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_filter, parent, false)
        return VerticalRecyclerViewHolder(view)
    }

    /**
     * Styles the row as a header or a child, restores its switch state, and then attaches fresh
     * switch and click handlers that close over this item and position.
     */
    override fun onBindViewHolder(holder: VerticalRecyclerViewHolder, position: Int) {
        val item = items[position]

        try {
            holder.setIsRecyclable(false)
            // A null name is shown as an empty string.
            holder.name.text = getName(item.name)
            holder.image.setImageDrawable(Image.getCategoriesIcon(item.icon, context))
            holder.count = item.count
            // The listener is cleared before the checked state is set, so restoring the state
            // does not run the toggle handler below and flip isCheck a second time.
            holder.switch.setOnCheckedChangeListener(null)
            holder.switch.setChecked(item.isCheck)

            // Any type other than 0 is a category header row
            if (item.type == null || item.type!! != 0) {
                holder.wrap.setBackgroundColor(context.resources.getColor(R.color.colorPrimaryDark))
                val layoutParams = holder.wrap.layoutParams
                layoutParams.height = context.resources.getDimension(R.dimen.item_filter_height80).toInt()
                holder.wrap.layoutParams = layoutParams
                holder.name.setTypeface(null, Typeface.BOLD)

                // A header whose count is 0 has no children to expand, so it shows a switch. A
                // header with children shows an up or down arrow instead, chosen from open.
                if (item.count == 0) {
                    holder.switch.setVisibility(View.VISIBLE)
                    holder.upDown.setVisibility(View.GONE)
                } else {
                    holder.switch.setVisibility(View.GONE)

                    // open must be non-null for headers that have children, or the !! throws.
                    if (item.open!!) {
                        holder.upDown.setImageDrawable(context.resources.getDrawable(R.drawable.ic_up_round))
                    } else {
                        holder.upDown.setImageDrawable(context.resources.getDrawable(R.drawable.ic_down_round))
                    }

                    holder.upDown.setVisibility(View.VISIBLE)
                }
            } else {
                holder.wrap.setBackgroundColor(context.resources.getColor(R.color.colorFilterItem))
                val layoutParams = holder.wrap.layoutParams

                // A child row stays in the list when collapsed and only takes the
                // item_filter_height0 height, while its selector is hidden.
                if (item.open!!) {
                    layoutParams.height = context.resources.getDimension(R.dimen.item_filter_height60).toInt()
                    holder.selector.setVisibility(View.VISIBLE)
                } else {
                    layoutParams.height = context.resources.getDimension(R.dimen.item_filter_height0).toInt()
                    holder.selector.setVisibility(View.GONE)
                }

                holder.wrap.layoutParams = layoutParams
                holder.name.setTypeface(null, Typeface.NORMAL)
                holder.switch.setVisibility(View.VISIBLE)
                holder.upDown.setVisibility(View.GONE)
            }

            // Attached only after setChecked, so it fires only for later changes made by the user.
            holder.switch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                    // Flips the stored flag instead of copying isChecked, which keeps the two in
                    // step only because the switch was set from isCheck just above.
                    item.isCheck = !item.isCheck
                    listener.onSetSwitch(items)
                }
            })
            holder.wrap.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Clicks do nothing on rows with id 0 or with count 0 or below, so only
                    // headers that have children expand or collapse.
                    if (item.id != 0) {
                        if (item.count > 0) {
                            items[position].open = !items[position].open!!

                            // Toggle the children of the clicked category as well
                            for (i in items.indices) {
                                // Example: a header with id 5 and children with idCat 5 goes from
                                // closed to open, and each child's own open flag is inverted
                                // rather than set to the header's value.
                                if (items[i].idCat == items[position].id) {
                                    items[i].open = !items[i].open!!
                                }
                            }

                            listener.onTouch(items)
                        }
                    }
                }
            })
        } catch (exception: Error) {
        }

    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns an empty string for null.
     */
    private fun getName(name: String?): String {
        return if (name == null) "" else name
    }

    /**
     * Looks up the row's views once when the holder is created.
     */
    inner class VerticalRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var wrap: LinearLayout
        var name: TextView
        var count: Int = 0
        var id: Int = 0
        var image: ImageView
        var upDown: ImageView
        var switch: SwitchCompat
        var selector: FrameLayout

        init {
            upDown = itemView.findViewById(R.id.fragment_map_filter_up_down)
            selector = itemView.findViewById(R.id.fragment_map_filter_selector)
            wrap = itemView.findViewById(R.id.fragment_map_filter_wrap)
            image = itemView.findViewById(R.id.fragment_map_filter_img)
            name = itemView.findViewById(R.id.fragment_map_filter_text)
            switch = itemView.findViewById(R.id.fragment_map_filter_switch)
        }
    }

    /**
     * Both callbacks receive the same list instance the adapter shows, after the change has been
     * applied.
     */
    interface Listener {
        fun onTouch(array: ArrayList<Filter>)
        fun onSetSwitch(array: ArrayList<Filter>)
    }
}
