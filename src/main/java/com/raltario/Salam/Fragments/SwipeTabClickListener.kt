package com.raltario.Salam.Fragments

import android.view.View

class SwipeTabClickListener (private val fragment: ProfileMenuFragment) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Does nothing unless fragment.parentFragment is a RootFragment; index 1 is the second page.
        val rootFragment = fragment.parentFragment as? RootFragment
        rootFragment?.selectPage(1)
    }
}
