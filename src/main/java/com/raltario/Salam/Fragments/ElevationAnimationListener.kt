/*
 * Lifts a SlideUpDialogFragment's view to translationZ 1f while its slide-in runs, then restores
 * the earlier value 100 ms after the end through ElevationResetRunnable, which reads
 * savedTranslationZ back from this listener.
 */
package com.raltario.Salam.Fragments

import androidx.core.view.ViewCompat
import android.view.View
import android.view.animation.Animation

/**
 * A new listener is made per animation, so savedTranslationZ is 0f until onAnimationStart captures
 * it.
 */
class ElevationAnimationListener(private val fragment: SlideUpDialogFragment) : Animation.AnimationListener {
    /**
     * Read later by ElevationResetRunnable, after the delay.
     */
    internal var savedTranslationZ = 0f

    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        // Skipped when the fragment has no view.
        fragment.view?.let {
            val runnable = ElevationResetRunnable(it, this)
            it.postDelayed(runnable, 100)
        }
    }

    override fun onAnimationStart(animation: Animation) {
        fragment.view?.let {
            savedTranslationZ = ViewCompat.getTranslationZ(it)
            ViewCompat.setTranslationZ(it, 1f)
        }
    }
}
