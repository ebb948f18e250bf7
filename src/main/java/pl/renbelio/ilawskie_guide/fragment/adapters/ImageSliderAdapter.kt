/*
 * Shows a list of image sources as RecyclerView rows, each loaded by Glide from its string, and
 * reports taps through Listener with the tapped row's adapter position.
 */
package pl.renbelio.ilawskie_guide.fragment.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import pl.renbelio.ilawskie_guide.R

class ImageSliderAdapter(
    private val listener: Listener,
    private val items: List<String>,
    private val ctx: Context
) : RecyclerView.Adapter<ImageSliderAdapter.VerticalRecyclerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalRecyclerViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.view_item_image_adapter, parent, false)
        return VerticalRecyclerViewHolder(view)
    }

    /**
     * Loads items[position] into the row's ImageView with Glide, using the constructor's ctx
     * rather than the holder's view; fitCenter scales the whole image to fit inside the view
     * without cropping.
     */
    override fun onBindViewHolder(holder: VerticalRecyclerViewHolder, position: Int) {
        holder.image.let {
            Glide.with(ctx)
                .load(items[position])
                .fitCenter()
                .into(it)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }


    interface Listener {
        fun onSelected(position: Int)
    }

    inner class VerticalRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image = itemView.findViewById<ImageView>(R.id.bottom_adapter_image)

        init {
            // Reports adapterPosition at click time rather than the position first bound, so it
            // follows later moves; it can be RecyclerView.NO_POSITION while the row is being
            // removed.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onSelected(adapterPosition)
                }
            })

        }


    }
}
