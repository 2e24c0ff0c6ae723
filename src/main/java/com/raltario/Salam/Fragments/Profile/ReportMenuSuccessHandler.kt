package com.raltario.Salam.Fragments.Profile

import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.R

/**
 * Once the report is performed, this handler shows a success message
 */
internal class ReportMenuSuccessHandler(private val ownerFragment: ReportDialogFragment) : (Error?) -> Unit {

    /**
     * Show the success alert once the report completes
     * @param error
     */
    override fun invoke(error: Error?) {
        showReportSuccessAlert(error)
    }

    /**
     * Show an alert to notify the user that the report was successful
     */
    private fun showReportSuccessAlert(error: Error?) {

        // Title, message and close label come from string resources. The last two arguments are
        // null.
        val alertDialog = AlertDialogFragment.newInstance(
            ownerFragment.getString(R.string.REPORT_SUCCESS_ALERT_TITLE),
            ownerFragment.getString(R.string.REPORT_SUCCESS_ALERT_MESSAGE),
            ownerFragment.getString(R.string.REPORT_SUCCESS_CLOSE_BUTTON), null, null)
        // Targets the menu fragment with its requestCode so its callbacks can identify this alert.
        alertDialog.setTargetFragment(ownerFragment, ownerFragment.requestCode)

        // The tag identifies the success alert in the fragment manager.
        alertDialog.show(ownerFragment.parentFragmentManager, "ReportedAlertDialogFragment")
    }
}
