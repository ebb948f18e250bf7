/*
 * Binds a list of quest points into rows of name, description and image, and reports clicks
 * through Listener. Points whose lock value is not 0 show a lock drawable in place of their loaded
 * image. Each holder keeps the id, title and lock flag of the point last bound to it. Its click
 * handler reads those fields when clicked, so a reused holder always reports its current point.
 */
package pl.renbelio.ilawskie_guide.fragment.quest.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pl.renbelio.ilawskie_guide.R
import pl.renbelio.ilawskie_guide.models.QuestPoint
import pl.renbelio.ilawskie_guide.utils.Image
import pl.renbelio.ilawskie_guide.utils.html2text

class QuestAdapter(
    internal var listener: Listener,
    private var items: ArrayList<QuestPoint>,
    var context: Context
) : RecyclerView.Adapter<QuestAdapter.VerticalRecyclerViewHolder>() {

    interface Listener {
        fun onSelect(index: Int, title: String, lock: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalRecyclerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_quest_list, parent, false)
        return VerticalRecyclerViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VerticalRecyclerViewHolder, position: Int) {
        val point = items[position]
        try {
            holder.id = point.id!!
            // The image counts any nonzero value as locked, but the lock flag given to the
            // listener is true only for 1. A value of 2 shows the lock drawable yet reports false.
            if (point.isLock != 0) {
                holder.imageProgress.visibility = View.GONE
                holder.image.setImageResource(R.drawable.lock)
                holder.image.scaleType = ImageView.ScaleType.FIT_CENTER
            } else
                Image.loadQuestPointImage(point, context, holder.image, holder.imageProgress, holder.imageWrap, true)
            holder.name.text = getText(point.name)
            holder.title = getText(point.name)
            holder.desc.text = point.desc.html2text()
            holder.lock = point.isLock == 1
        } catch (e: Error) {

        }
    }

    /**
     * A missing name falls back to a fixed placeholder for both the shown text and the title given
     * to the listener.
     */
    private fun getText(name: String?) = name ?: "Enter a name from the CMS"

    inner class VerticalRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.item_quest_list_name)
        var image: ImageView = itemView.findViewById(R.id.item_quest_list_image)
        var imageProgress: ProgressBar = itemView.findViewById(R.id.item_quest_list_image_progress)
        var imageWrap: FrameLayout = itemView.findViewById(R.id.item_quest_list_image_wrap)
        var desc: TextView = itemView.findViewById(R.id.item_quest_list_desc)
        /**
         * Until the first bind, a click reports id -1, an empty title and false.
         */
        var id = -1
        var title = ""
        var lock = false

        init {
            itemView.setOnClickListener { listener.onSelect(id, title, lock) }
        }
    }
}
