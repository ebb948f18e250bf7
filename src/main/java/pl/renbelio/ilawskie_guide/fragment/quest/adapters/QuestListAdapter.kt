/*
 * Binds a list of Quest objects to RecyclerView rows, one row per list element. onCreateViewHolder
 * inflates a row, and the holder looks up its child views once; onBindViewHolder then fills them
 * from the quest at that position. Each holder keeps the bound quest's id and name so its click
 * handlers can pass them to the Listener: a tap on the row calls onSelect and a tap on the reset
 * view calls onReset. Started quests show the user's points, and other quests show their
 * description converted from HTML.
 */
package pl.renbelio.ilawskie_guide.fragment.quest.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.models.Quest
import pl.renbelio.ilawskie_guide.utils.Image
import pl.renbelio.ilawskie_guide.utils.html2text

class QuestListAdapter(
    listener: Listener,
    array: ArrayList<Quest>,
    ctx: Context
) :
    RecyclerView.Adapter<QuestListAdapter.VerticalRecyclerViewHolder>() {

    /**
     * Holds the caller's list itself, not a copy, so outside changes to it appear only after the
     * owner calls one of the adapter's notify methods.
     */
    private var items: ArrayList<Quest>
    private var listener: Listener
    var context: Context

    init {
        items = array
        this.listener = listener
        context = ctx
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalRecyclerViewHolder {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView adds
        // the row itself.
        val inflatedView: View = LayoutInflater.from(parent.context).inflate(R.layout.view_item_quest_list, parent, false)
        return VerticalRecyclerViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: VerticalRecyclerViewHolder, position: Int) {
        val item = items[position]

        try{
            // Holders are recycled across positions, so id and title must be rewritten on every
            // bind, or clicks would report the previous quest.
            holder.id = item.id!!
            Image.loadQuestImage(item, context, holder.image, holder.imageProgress, holder.imageWrap, true)
            holder.name.text = getText(item.name)
            holder.title = getText(item.name)
            // Started quests swap the description for the points block, and others do the reverse;
            // both branches set both visibilities because a recycled row may carry either state.
            if(item.isStart) {
                holder.pointsWrap.visibility = View.VISIBLE
                holder.points.text = item.myPoints.toString()
                holder.desc.visibility = View.GONE
            } else {
                holder.pointsWrap.visibility = View.GONE
                holder.desc.visibility = View.VISIBLE
                holder.desc.text = html2text(item.desc!!)
            }
        } catch (ignored: Error) {
        }
    }

    override fun getItemCount(): Int = items.size

    inner class VerticalRecyclerViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Stays -1 until the first bind, so a click before binding reports -1.
         */
        var id = -1
        var title = ""

        var name: TextView
        var image: ImageView
        var imageProgress: ProgressBar
        var imageWrap: FrameLayout
        var desc: TextView
        var reset: FrameLayout
        var pointsWrap: LinearLayout
        var points: TextView

        init {
            name = itemView.findViewById<TextView>(R.id.item_quest_list_name)
            image = itemView.findViewById<ImageView>(R.id.item_quest_list_image)
            imageProgress = itemView.findViewById<ProgressBar>(R.id.item_quest_list_image_progress)
            imageWrap = itemView.findViewById<FrameLayout>(R.id.item_quest_list_image_wrap)
            desc = itemView.findViewById<TextView>(R.id.item_quest_list_desc)
            reset = itemView.findViewById<FrameLayout>(R.id.item_quest_list_reset)
            pointsWrap = itemView.findViewById<LinearLayout>(R.id.item_quest_list_points_wrap)
            points = itemView.findViewById<TextView>(R.id.item_quest_list_points)

            // The lambdas read id and title when the click happens, not when they are set up, so
            // they always see the last bound quest.
            itemView.setOnClickListener(
                    { listener.onSelect(id, title) })
            reset.setOnClickListener({ listener.onReset(id) })
        }
    }

    /**
     * A quest with a null name shows the placeholder text in both the row and the title passed to
     * onSelect.
     */
    private fun getText(name: String?): String = if (name == null) "Enter a name from the CMS" else name

    /**
     * Both methods receive the quest id rather than the adapter position.
     */
    interface Listener {
        fun onSelect(index: Int, title: String)
        fun onReset(index: Int)
    }
}
