package com.raltario.Salam.Fragments.Profile

import android.view.View

/**
 * Runs the entry animation for the profile view when clicked
 */
internal class ProfileFragmentShowListener(private val fragment: ProfileFragment, private val view: View): View.OnClickListener {

    /**
     * Animates the view captured at construction, not the clicked one.
     */
    override fun onClick(v: View) {
        fragment.animateEntry(view, true)
    }
}
