/*
 * Sizes a ViewPager to its tallest attached page instead of filling the height it is given. Each
 * child is measured with an unspecified height, and the largest result becomes an exact height
 * spec for the normal ViewPager measure.
 */
package com.raltario.Salam.UI

import android.content.Context
import androidx.viewpager.widget.ViewPager
import android.util.AttributeSet
import android.view.View

class WrappingViewPager : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0

        val childCount = this.childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            val height = child.measuredHeight
            if (height > maxHeight) {
                maxHeight = height
            }
        }

        var heightMeasureSpec = heightMeasureSpec
        // With no children, or only children of zero height, the height spec from the parent is
        // used unchanged.
        if (maxHeight != 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
