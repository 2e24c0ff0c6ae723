package com.raltario.Salam.Utils

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Size conversions for views built in code, where no context is at hand.
 */
object ViewUtils {

    /**
     * Density-independent pixels to pixels on this screen, e.g. 24 dp at density 2.0 gives 48.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
