/*
 * Refreshes the age label whenever either thumb moves, even mid-drag, without marking users as
 * changed.
 */
package com.raltario.Salam.Fragments.Settings

import io.apptik.widget.MultiSlider

class AgeThumbListener(private val fragment: SettingsFragment) : MultiSlider.OnThumbValueChangeListener {
    override fun onValueChanged(slider: MultiSlider?, thumb: MultiSlider.Thumb?, thumbIndex: Int, value: Int) {
        // This passes false to updateAgeLabel; the touch listener's onStopTrackingTouch passes true.
        fragment.updateAgeLabel(false)
    }
}
