/*
 * Converts dp to whole pixels using the system density: 10 dp at 2.75 gives 27.
 */
package pl.renbelio.ilawskie_guide.utils

import android.content.res.Resources

object ViewUtil {
    fun dp2px(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }
}
