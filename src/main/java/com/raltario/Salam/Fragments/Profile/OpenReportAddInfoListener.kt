/*
 * Opens the report info dialog on click, targeting the report menu and passing on its chat and
 * user ids.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View
import androidx.core.os.bundleOf

/**
 * Open a dialog so the user can enter some info for the report
 */
internal class OpenReportAddInfoListener(private val ownerFragment: ReportDialogFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val reportDialogView = ReportAddInfoDialogFragment()
        // The target lets the new dialog animate this menu out when it is dismissed.
        reportDialogView.setTargetFragment(ownerFragment, 0)

        val chatId = ownerFragment.arguments?.getString("chatId")
        val userId = ownerFragment.arguments?.getString("userId")

        // Either id may be null; the dialog looks up the user by chatId first.
        reportDialogView.arguments = bundleOf(
            "chatId" to chatId, "userId" to userId)
        reportDialogView.show(ownerFragment.parentFragmentManager, "ReportAddInfoDialogFragment")
    }
}
