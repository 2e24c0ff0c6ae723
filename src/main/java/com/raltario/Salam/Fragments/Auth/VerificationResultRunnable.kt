/*
 * Runnable that applies a phone login result to PhoneEntryFragment's screen. A credential clears
 * saved verification data. A verification id with a known phone number saves both and opens code
 * entry. An error restores the form and shows a dialog, and any other combination does nothing.
 */
package com.raltario.Salam.Fragments.Auth

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.navigation.Navigation.findNavController
import com.google.firebase.auth.PhoneAuthCredential
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.R
import com.raltario.Salam.Utils.ErrorMessageMapper
import com.raltario.Salam.ViewIds
import org.jetbrains.anko.bundleOf

internal class VerificationResultRunnable(internal val fragment: PhoneEntryFragment,
                                          internal val credential: PhoneAuthCredential?,
                                          internal val verificationId: String?, internal val error: Error?) : java.lang.Runnable {
    override fun run() {
        if (credential != null) {
            (fragment.activity as? LaunchActivity)?.clearVerificationData()
        } else if (verificationId != null && fragment.phoneNumber != null) {
            (fragment.activity as? LaunchActivity).let { it?.saveVerificationData(verificationId, fragment.phoneNumber!!) }
            // The keys "verificationID" and "phoneNumber" match the ones
            // CodeEntryFragment.onCreate reads from its arguments.
            val bundle = bundleOf(Pair("verificationID", verificationId),
                    Pair("phoneNumber", fragment.phoneNumber!!))
            // If the fragment has no view, run returns without navigating, although the data has
            // already been saved.
            findNavController(fragment.view ?: return)?.navigate(R.id.action_global_codeEntryFragment, bundle)
        } else if (error != null) {
            // Hiding the spinner and re-enabling continue lets the user try again; focus returns
            // to the phone field after the dialog is shown.
            fragment.view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
            fragment.view?.findViewById<Button>(ViewIds.continueButton)?.isEnabled = true
            Log.d("DropletDebug", "Error logging in with phone: " + error.message)
            AlertDialogFragment.newInstance("Error", ErrorMessageMapper.getErrorMessage(error.cause), "Close", null, null).show(fragment.parentFragmentManager, "AlertDialogFragment")
            fragment.view?.findViewById<EditText>(ViewIds.phoneEntryField)?.requestFocus()
        }
    }
}
