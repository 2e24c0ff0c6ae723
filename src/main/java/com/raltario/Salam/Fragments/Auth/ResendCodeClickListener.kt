/*
 * Handles a resend code tap. With no phone number it navigates up from the root view. Otherwise it
 * disables the resend button, shows the progress bar and asks AuthService to log in with the same
 * number again.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.navigation.Navigation
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.ViewIds

internal class ResendCodeClickListener(
    fragment: CodeEntryFragment, 
    rootView: View
): View.OnClickListener {

    private val fragment = fragment
    private val rootView = rootView

    override fun onClick(v: View?) {
        if(fragment.getPhoneNumber() == null) {
            Navigation.findNavController(rootView).navigateUp()
        } else {
            val resendButton = rootView
                .findViewById<Button>(ViewIds.resendCodeButton)
            resendButton.isEnabled = false

            val progressBar = rootView
                .findViewById<ProgressBar?>(ViewIds.codeEntryProgressBar)
            progressBar?.visibility = View.VISIBLE

            AuthService.loginWithPhone(fragment.getPhoneNumber()!!)
        }
    }

}
