/*
 * Base for full-screen, transparent slide-up dialogs that count down to the time in
 * likeLimitLifted and close themselves when it passes. Subclasses set likeLimitLifted in onCreate
 * and assign countdownLabel in their view. onStart then builds a CountdownTimer that rewrites that
 * label every 200 ms and dismisses the dialog on finish. onStop cancels it, so a stop and restart
 * begins a fresh countdown from the current time.
 */
package com.raltario.Salam.Fragments.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.raltario.Salam.Fragments.SlideUpDialogFragment
import java.util.Date

open class CountdownDialog : SlideUpDialogFragment() {
    /**
     * Created anew by each startCountdown call and cancelled in onStop().
     */
    private var countdownTimer: CountDownTimer? = null
    var countdownLabel: TextView? = null
    /**
     * The epoch default is already past, so unless a subclass replaces it, startCountdown
     * dismisses the dialog at once.
     */
    var likeLimitLifted: Date = Date(0)

    /**
     * Each run of this override starts a fresh countdown, and onStop() cancels it.
     */
    override fun onStart() {
        super.onStart()
        val dialog = this.requireDialog()
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        startCountdown()
    }

    override fun onStop() {
        super.onStop()
        countdownTimer?.cancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
    }

    fun onUpgradeClick() {
        dismiss()
    }

    fun startCountdown() {
        // Remaining milliseconds: a limit lifted 90 s from now gives 90,000, passed as both totals
        // with a 200 ms tick.
        val duration = likeLimitLifted.time - Date().time
        if (duration > 0L) {
            countdownTimer = CountdownTimer(this, duration, duration, 200L)
            countdownTimer?.start()
        } else {
            // Zero or negative means the limit has already lifted, so there is nothing to count.
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val dialog = this.requireDialog()
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }
}
