package com.raltario.Salam.Fragments

import android.support.v4.view.ViewCompat
import android.view.View
import android.view.animation.Animation

/**
 * Created fresh for each slide-in, so savedElevation holds 0f until the start callback fills it.
 */
class TranslationZAnimationListener(private val f: SlideUpFragment) : Animation.AnimationListener {
    internal var savedElevation = 0f

    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        f.G()?.let {
            val runnable = TranslationZResetRunnable(it, this)
            it.postDelayed(runnable, 100)
        }
    }

    override fun onAnimationStart(animation: Animation) {
        f.G()?.let {
            // Only the ViewCompat.b value is saved first; the 1000f passed to ViewCompat.a is not
            // saved.
            savedElevation = ViewCompat.o(it)
            ViewCompat.b(it, 1f)
            ViewCompat.a(it, 1000f)
        }
    }
}
