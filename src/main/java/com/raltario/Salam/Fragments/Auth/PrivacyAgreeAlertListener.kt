/*
 * Handles a tap by showing a confirmation dialog with a title, message, agree button and cancel
 * button, all read from string resources.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.R

class PrivacyAgreeAlertListener(private val fragment: PrivacyFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Show agree alert
        val dialog = AlertDialogFragment.newInstance(
                fragment.getString(R.string.PRIVACY_AGREE_ALERT_TITLE),
                fragment.getString(R.string.PRIVACY_AGREE_ALERT_MESSAGE),
                fragment.getString(R.string.PRIVACY_AGREE_ALERT_AGREE_BUTTON),
                null, fragment.getString(R.string.PRIVACY_AGREE_ALERT_CANCEL_BUTTON))
        // The privacy fragment is set as target under its own request code so the dialog's choice
        // can be reported back to it.
        dialog.setTargetFragment(fragment, fragment.requestCode)
        dialog.show(fragment.parentFragmentManager, "AgreeAlertDialogFragment")
    }
}
