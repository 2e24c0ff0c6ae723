/*
 * Runs the shared exit animation after setSwipeRight; that setter is the only difference from the
 * like and pass buttons.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View

/**
 * Sets the right swipe flag, then animates the view out
 */
internal class ProfileSuperLikeClickListener(private val fragment: ProfileFragment, private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        // Set before animating out, so the flag is already in place when animateEntry runs.
        fragment.setSwipeRight(true)
        fragment.animateEntry(view, false)
    }
}
