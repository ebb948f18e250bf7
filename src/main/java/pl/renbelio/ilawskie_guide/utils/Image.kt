package pl.renbelio.ilawskie_guide.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import pl.renbelio.ilawskie_guide.models.PointArray
import pl.renbelio.ilawskie_guide.models.Quest
import pl.renbelio.ilawskie_guide.models.QuestPoint

/**
 * Loads banners into image views and finds icons by their drawable name.
 */
object Image {

    fun loadItemImage(item: PointArray, context: Context, image: ImageView, progress: ProgressBar, wrap: View, crop: Boolean) {
        load(item.banner, item.showBanner, context, image, progress, wrap, crop)
    }

    fun loadQuestPointImage(item: QuestPoint, context: Context, image: ImageView, progress: ProgressBar, wrap: View, crop: Boolean) {
        load(item.banner, item.showBanner, context, image, progress, wrap, crop)
    }

    fun loadQuestImage(item: Quest, context: Context, image: ImageView, progress: ProgressBar, wrap: View, crop: Boolean) {
        load(item.banner, item.showBanner, context, image, progress, wrap, crop)
    }

    /**
     * A banner that is missing or switched off (show_banner 0) hides the wrap. The progress bar
     * shows until the image has loaded or failed. crop fills the view (lists), otherwise the whole
     * image fits in it (details).
     */
    private fun load(banner: String?, showBanner: Int?, context: Context, image: ImageView, progress: ProgressBar, wrap: View, crop: Boolean) {
        if (banner == null || showBanner == 0) {
            wrap.visibility = View.GONE
            progress.visibility = View.GONE
            return
        }
        wrap.visibility = View.VISIBLE
        progress.visibility = View.VISIBLE
        val request = Glide.with(context).load(banner)
        (if (crop) request.centerCrop() else request.fitCenter())
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    progress.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    progress.visibility = View.GONE
                    return false
                }
            })
            .into(image)
    }

    /**
     * Icons are drawables named by the server's data, e.g. "ic_powrot"; an unknown name gives null.
     */
    fun getCategoriesIcon(name: String?, context: Context): Drawable? {
        val id = if (name == null) 0 else context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else ContextCompat.getDrawable(context, id)
    }
}
