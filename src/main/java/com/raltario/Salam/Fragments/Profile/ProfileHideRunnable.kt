package com.raltario.Salam.Fragments.Profile

/**
 * Hides the expanded panel unless the expanded flag is set
 */
internal class ProfileHideRunnable(private val fragment: ProfileFragment, private val expanded: Boolean) : Runnable {

    override fun run() {

        // When built with expanded true, running does nothing.
        if (!expanded) {
            fragment.hideExpandedPanel()
        }
    }
}
