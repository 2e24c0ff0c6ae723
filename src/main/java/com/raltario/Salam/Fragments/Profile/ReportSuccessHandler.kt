package com.raltario.Salam.Fragments.Profile

import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.R

/**
 * Once the report is performed, this handler shows a success message
 */
internal class ReportSuccessHandler(private val fragment: ReportAddInfoDialogFragment) : (Error?) -> Unit {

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
            fragment.getString(R.string.REPORT_SUCCESS_ALERT_TITLE),
            fragment.getString(R.string.REPORT_SUCCESS_ALERT_MESSAGE),
            fragment.getString(R.string.REPORT_SUCCESS_CLOSE_BUTTON), null, null)
        // Targets this fragment with its requestCode so onItemReselected can recognise callbacks
        // from this alert.
        alertDialog.setTargetFragment(fragment, fragment.requestCode)

        // The tag identifies the success alert in the fragment manager.
        alertDialog.show(fragment.parentFragmentManager, "ReportedAlertDialogFragment")
    }
}
