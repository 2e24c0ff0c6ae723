/*
 * Waits for a drag to end: releasing a thumb refreshes the age label with true and marks users as
 * changed, which moves during the drag do not.
 */
package com.raltario.Salam.Fragments.Settings

import io.apptik.widget.MultiSlider

class AgeTrackingListener(private val fragment: SettingsFragment) : MultiSlider.OnTrackingChangeListener {
    /**
     * This callback does nothing; only onStopTrackingTouch updates the label and marks users changed.
     */
    override fun onStartTrackingTouch(slider: MultiSlider?, thumb: MultiSlider.Thumb?, value: Int) {}

    override fun onStopTrackingTouch(slider: MultiSlider?, thumb: MultiSlider.Thumb?, value: Int) {
        fragment.updateAgeLabel(true)
        fragment.setUsersChanged(true)
    }
}
