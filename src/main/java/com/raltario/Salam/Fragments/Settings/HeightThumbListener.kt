/*
 * Refreshes the height label on every thumb value change, including mid-drag, and leaves the
 * users-changed flag alone.
 */
package com.raltario.Salam.Fragments.Settings

import io.apptik.widget.MultiSlider

class HeightThumbListener(private val fragment: SettingsFragment) :
    MultiSlider.OnThumbValueChangeListener {
    override fun onValueChanged(slider: MultiSlider?, thumb: MultiSlider.Thumb?, thumbIndex: Int, value: Int) {
        // This passes false to updateHeightLabel; the touch listener's onStopTrackingTouch passes true.
        fragment.updateHeightLabel(false)

    }
}
