/*
 * Reports scroll progress to RootFragment shifted down by one, so page 1 centered gives 0 and
 * halfway from page 0 to 1 gives -0.5; selection goes to setInitialPage.
 */
package com.raltario.Salam.Fragments

import androidx.viewpager.widget.ViewPager

class RootPageChangeListener(private val fragment: RootFragment) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        fragment.updateHighlight(position + positionOffset - 1)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        RootFragment.setInitialPage(fragment, position)
    }

}
