/*
 * Unlike the like, pass and super-like listeners, it sets no swipe flag before animating out.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View

/**
 * Closes the profile: runs the exit animation, whose end hides the panel
 */
internal class HideClickListener(private val fragment: ProfileFragment, private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.animateEntry(view, false)
    }
}
