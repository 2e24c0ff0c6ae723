package com.raltario.Salam.Fragments

import android.support.v4.view.ViewCompat
import android.view.View

class ElevationResetRunnable(
        private val v: View,
        private val elevationListener: ElevationAnimationListener
) : Runnable {
    /**
     * Hands the value saved in onAnimationStart back to ViewCompat.b for the same view.
     */
    override fun run() {
        ViewCompat.b(v, elevationListener.savedElevation)
    }
}
