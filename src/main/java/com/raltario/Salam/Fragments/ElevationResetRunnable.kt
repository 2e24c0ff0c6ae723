package com.raltario.Salam.Fragments

import androidx.core.view.ViewCompat
import android.view.View

class ElevationResetRunnable(
        private val v: View,
        private val elevationListener: ElevationAnimationListener
) : Runnable {
    /**
     * Hands the value saved in onAnimationStart back to ViewCompat.setTranslationZ for the same view.
     */
    override fun run() {
        ViewCompat.setTranslationZ(v, elevationListener.savedTranslationZ)
    }
}
