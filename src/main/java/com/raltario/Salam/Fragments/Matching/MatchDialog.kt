package com.raltario.Salam.Fragments.Matching

import android.app.Dialog
import android.content.Context

// A dialog that plays a custom leave animation on back pressed
class MatchDialog(val fragment: NewMatchDialogFragment, context: Context, theme: Int): Dialog(context, theme) {
    /**
     * Back never dismisses directly; the fade-out's end action does. With no view, back is
     * ignored.
     */
    override fun onBackPressed() {
        fragment.view?.let {
            fragment.animateContent(it, false, false)
        }
    }
}
