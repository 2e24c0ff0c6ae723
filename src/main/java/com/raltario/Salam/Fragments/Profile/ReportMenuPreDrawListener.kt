/*
 * Shows the report menu alert with its animation on the first pre-draw pass after layout, removing
 * itself first so it fires only once.
 */
package com.raltario.Salam.Fragments.Profile

import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View
import android.view.ViewTreeObserver
import com.raltario.Salam.ViewIds

/**
 * Show the alert when it is ready to be drawn
 */
internal class ReportMenuPreDrawListener(private val ownerFragment: ReportDialogFragment, private val view: View) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        view.findViewById<ConstraintLayout>(ViewIds.alertContainer).viewTreeObserver.removeOnPreDrawListener(this)
        ownerFragment.animateAlert(view, true)
        // Returning true lets this frame draw.
        return true
    }
}
