/*
 * Advances the premium pager one page per run, wrapping from the last page to the first. run is
 * called on a Timer thread, so the page change is posted to the UI thread.
 */
package com.raltario.Salam.Fragments.dialog

import android.view.View
import com.raltario.Salam.UI.WrappingViewPager
import com.raltario.Salam.ViewIds
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.TimerTask

class SwipeTimerTask(private val pagerView: View?) : TimerTask() {

    override fun run() {
        doAsync {
            uiThread {
                val viewPager = pagerView?.findViewById<WrappingViewPager>(ViewIds.premiumViewPager)
                val currentIdx = viewPager?.currentItem
                val itemsCount = viewPager?.adapter?.count
                if (currentIdx != null && itemsCount != null) {
                    // With 3 pages at index 2, (2 + 1) % 3 moves to page 0.
                    viewPager?.setCurrentItem((currentIdx + 1) % itemsCount, true)
                }
            }
        }
    }
}
