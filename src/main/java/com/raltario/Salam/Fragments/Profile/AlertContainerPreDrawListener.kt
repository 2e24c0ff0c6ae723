/*
 * Starts the report info dialog's show animation on the first pre-draw pass, once its layout has
 * been measured.
 */
package com.raltario.Salam.Fragments.Profile

import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View
import android.view.ViewTreeObserver
import com.raltario.Salam.ViewIds

/**
 * This kicks off an animation to bring the report dialog into view
 */
internal class AlertContainerPreDrawListener(private val reportFragment: ReportAddInfoDialogFragment, private val view: View) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Removed before animating so the show animation runs once, not on every later frame.
        view.findViewById<ConstraintLayout>(ViewIds.alertContainer).viewTreeObserver.removeOnPreDrawListener(this)
        reportFragment.animateAlert(view, true)
        return true
    }
}
