package com.raltario.Salam.Fragments.Profile

import android.view.View

/**
 * Cancel the report and just hide the dialog
 */
internal class ReportMenuCancelListener(private val ownerFragment: ReportDialogFragment, private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        // Only animates the menu out. Nothing is reported.
        ownerFragment.animateAlert(view, false)
    }
}
