/*
 * Restores the translationZ that its TranslationZAnimationListener saved onto the given view, then
 * logs a debug line; elevation is left unchanged.
 */
package com.raltario.Salam.Fragments

import androidx.core.view.ViewCompat
import android.util.Log
import android.view.View

class TranslationZResetRunnable(
    private val v: View,
    private val owner: TranslationZAnimationListener
) : Runnable {

    override fun run() {
        ViewCompat.setTranslationZ(v, owner.savedTranslationZ)
        Log.d("AppDebug", "Animation Ended, resetting translationZ")
    }
}
