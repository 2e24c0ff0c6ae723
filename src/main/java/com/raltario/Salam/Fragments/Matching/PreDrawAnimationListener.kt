/*
 * Starts the dialog's show animation once, just before the opponent image view first draws, when
 * the views' layout sizes and positions are known.
 */
package com.raltario.Salam.Fragments.Matching

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.raltario.Salam.ViewIds

class PreDrawAnimationListener(val fragment: NewMatchDialogFragment, val anchorView: View): ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Remove the onPreDraw listener
        val myOnPreDrawListener = this
        // Unregistering first stops later frames from restarting the show animation on every
        // redraw.
        anchorView.findViewById<ImageView>(ViewIds.opponentImageView).viewTreeObserver.removeOnPreDrawListener(myOnPreDrawListener)

        // Animate the main fragment
        fragment.animateContent(anchorView, true, false)

        // Return true
        return true
    }
}
