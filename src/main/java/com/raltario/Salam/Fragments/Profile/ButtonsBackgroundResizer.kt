/*
 * Sizes the background view behind the profile buttons to the measured height of the buttons
 * container. It does this once layout has run, as a one-shot global layout listener.
 */
package com.raltario.Salam.Fragments.Profile

import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View
import android.view.ViewTreeObserver
import com.raltario.Salam.ViewIds

class ButtonsBackgroundResizer(private val fragment: ProfileFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // It is removed first so it runs only once, since the resize requests another layout pass
        // that would call it again.
        fragment.view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

        val params = fragment.requireView().findViewById<View>(ViewIds.dummyButtonsBackground).layoutParams

        val container = fragment.requireView().findViewById<ConstraintLayout>(ViewIds.buttonsContainer)
        params.height = container.height
        fragment.requireView().findViewById<View>(ViewIds.dummyButtonsBackground).requestLayout()
    }
}
