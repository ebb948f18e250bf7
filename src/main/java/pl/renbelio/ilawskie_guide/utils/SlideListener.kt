/*
 * Builds a listener for a sliding-up panel that swaps an arrow image to match the panel's state.
 * It shows a down arrow when the panel is fully expanded and an up arrow when it is collapsed. Any
 * other state leaves the current image as it is. The caller attaches the returned listener to its
 * panel.
 */
package pl.renbelio.ilawskie_guide.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import pl.renbelio.ilawskie_guide.R

class SlideListener {

    fun onSlideListener(
        context: Context,
        image: ImageView
    ): SlidingUpPanelLayout.PanelSlideListener {
        // The listener holds the given context and image, so the image it updates is fixed when it
        // is created.
        return object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelStateChanged(
                panel: View?,
                previousState: SlidingUpPanelLayout.PanelState?,
                newState: SlidingUpPanelLayout.PanelState?
            ) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_down))
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_up))
                }
            }

            /**
             * Left empty because only the final state changes the icon, not the slide position.
             */
            override fun onPanelSlide(view: View, slideOffset: Float) {
            }
        }
    }
}
