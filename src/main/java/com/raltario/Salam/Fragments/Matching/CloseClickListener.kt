package com.raltario.Salam.Fragments.Matching

import android.view.View

class CloseClickListener(val fragment: NewMatchDialogFragment, val anchorView: View): View.OnClickListener {
    /**
     * Same exit as back press: fade out, then dismiss with no result.
     */
    override fun onClick(v: View?) {
        // Animate the fragment out without a result
        fragment.animateContent(anchorView, false, false)

    }
}
