// Stand-in for PageIndicatorView (com.rd, not served): the app only places it in a layout and
// fades it, so it is a plain view here.
package com.rd

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Draws nothing, unlike the library's dot indicator.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr)
