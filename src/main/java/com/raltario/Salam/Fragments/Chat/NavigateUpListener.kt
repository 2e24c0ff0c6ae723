package com.raltario.Salam.Fragments.Chat

import android.view.View

/**
 * Uses the view passed in at construction, not the clicked view v.
 */
internal class NavigateUpListener(private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        b.a.v.a(view).g()
    }
}
