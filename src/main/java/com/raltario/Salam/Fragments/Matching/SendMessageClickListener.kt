package com.raltario.Salam.Fragments.Matching

import android.view.View

class SendMessageClickListener(val fragment: NewMatchDialogFragment, val anchorView: View): View.OnClickListener {
    /**
     * The result is sent only after the fade-out ends and only if a chat id is found.
     */
    override fun onClick(v: View?) {
        // Animate the fragment with a send message event
        fragment.animateContent(anchorView, false, true)
    }
}
