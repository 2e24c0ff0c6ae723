/*
 * Counts down for a CountdownDialog, writing the remaining time into its countdownLabel on each
 * tick and dismissing the dialog when time runs out.
 */
package com.raltario.Salam.Fragments.dialog

import android.os.CountDownTimer

class CountdownTimer : CountDownTimer {
    internal val dialog: CountdownDialog
    private val totalMillis: Long

    constructor(dialog: CountdownDialog, totalMillis: Long, millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval) {
        this.dialog = dialog
        this.totalMillis = totalMillis
    }

    override fun onFinish() {
        dialog.dismiss()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Holds total seconds at first: 3,725,400 ms gives 3725 s, which becomes 5 s, 62 min, 1 h
        // and 2 min, shown as 01:02:05.
        var minutes = millisUntilFinished / 1000
        val seconds = minutes % 60
        minutes /= 60
        val hours = minutes / 60
        minutes %= 60
        val countdownLabel = dialog.countdownLabel
        countdownLabel?.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }
}
