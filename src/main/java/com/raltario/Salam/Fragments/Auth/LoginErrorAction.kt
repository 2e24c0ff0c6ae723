/*
 * Restores the code entry screen after a failed login and reports the error. It re-enables the
 * continue button, hides the progress bar and opens an alert with the message ErrorMessageMapper
 * gives for the stored exception. It works on the fragment reached through the failure listener's
 * task, and invoke delegates to showError so the object can be used as a function of
 * CodeEntryFragment.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Utils.ErrorMessageMapper

internal class LoginErrorAction(listener: LoginFailureListener, exception: Exception): (CodeEntryFragment) -> Unit {
    private val failureListener = listener
    private val exception = exception

    fun showError(fragment: CodeEntryFragment) {
        // With no fragment manager there is nowhere to show the dialog, so the button and progress
        // bar are left unchanged too.
        val host = failureListener.action.fragment.fragmentManager ?: return

        val button = failureListener.action.fragment.view?.findViewById<Button?>(ViewIds.continueButton)
        button?.isEnabled = true

        val progressBar = failureListener.action.fragment.view
            ?.findViewById<ProgressBar?>(ViewIds.codeEntryProgressBar)
        progressBar?.visibility = View.GONE

        val alert = AlertDialogFragment.FACTORY.newInstance("Error", ErrorMessageMapper.getErrorMessage(exception), "Close", null, null)
        alert.show(host, "AlertDialogFragment")
    }

    override fun invoke(fragment: CodeEntryFragment) {
        return this.showError(fragment)
    }

}
