package com.raltario.Salam.Fragments.Profile

import android.view.View

/**
 * Cancel entry and just animate the alert out of view
 */
internal class CancelReportClickListener(private val reportFragment: ReportAddInfoDialogFragment, private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        // Only animates the alert out. No report is sent.
        reportFragment.animateAlert(view, false)
    }
}
