package com.raltario.Salam.Fragments

import androidx.core.view.ViewCompat
import android.view.View
import android.view.animation.Animation

/**
 * Created fresh for each slide-in, so savedTranslationZ holds 0f until the start callback fills it.
 */
class TranslationZAnimationListener(private val fragment: SlideUpFragment) : Animation.AnimationListener {
    internal var savedTranslationZ = 0f

    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        fragment.view?.let {
            val runnable = TranslationZResetRunnable(it, this)
            it.postDelayed(runnable, 100)
        }
    }

    override fun onAnimationStart(animation: Animation) {
        fragment.view?.let {
            // Only the translationZ value is saved first; the 1000f elevation is not saved.
            savedTranslationZ = ViewCompat.getTranslationZ(it)
            ViewCompat.setTranslationZ(it, 1f)
            ViewCompat.setElevation(it, 1000f)
        }
    }
}
