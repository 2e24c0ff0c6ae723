/*
 * Counts down until the resend button may be used again, rewriting its label on each tick with the
 * remaining seconds. When it finishes, it restores the plain resend label and enables the button.
 */
package com.raltario.Salam.Fragments.Auth

import android.os.CountDownTimer
import android.widget.Button
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

class ResendCodeTimer(
    fragment: CodeEntryFragment, 
    millisInFuture: Long, 
    period: Long, 
    countDownInterval: Long): CountDownTimer(millisInFuture, countDownInterval) {

    private val fragment = fragment
    private val totalMillis = millisInFuture

    override fun onFinish() {
        // The fragment's view is null once destroyed, so each update is skipped if the timer
        // outlives it.
        fragment.view?.let {
            (it.findViewById<Button?>(ViewIds.resendCodeButton))?.text = fragment.getString(R.string.LOGIN_CODE_ENTRY_RESEND_BUTTON).format()
        }

        fragment.view?.let {
            (it.findViewById<Button?>(ViewIds.resendCodeButton))?.isEnabled = true
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 29500 ms remaining shows 29.
        val secondsToDisplay = millisUntilFinished / 1000
        fragment.view?.let {
            (it.findViewById<Button?>(ViewIds.resendCodeButton))?.text = fragment.getString(R.string.LOGIN_CODE_ENTRY_RESEND_BUTTON_TIMER).format(secondsToDisplay)
        }
    }

}
