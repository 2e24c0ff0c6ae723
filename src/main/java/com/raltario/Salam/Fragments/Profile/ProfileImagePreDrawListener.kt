/*
 * Runs the profile's entry animation once, just before the first frame after layout, then lets
 * drawing proceed.
 */
package com.raltario.Salam.Fragments.Profile

import androidx.viewpager.widget.ViewPager
import android.view.View
import android.view.ViewTreeObserver
import com.raltario.Salam.ViewIds

/**
 * Defer the show animation until the view is about to be drawn
 */
internal class ProfileImagePreDrawListener(private val fragment: ProfileFragment,
                                           private val view: View ) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        val viewPager = view.findViewById<ViewPager>(ViewIds.profileImageViewPager)
        // Unregistered before animating so the entry animation starts only once.
        viewPager.viewTreeObserver.removeOnPreDrawListener(this)
        fragment.animateEntry(view, true)
        return true
    }
}
