package com.raltario.Salam.Fragments.Settings

import io.apptik.widget.MultiSlider

class SettingsSliderFinishListener(private val fragment: SettingsFragment) : MultiSlider.a_2 {
    override fun a(slider: MultiSlider?, thumb: MultiSlider.c_2?, thumbIndex: Int, value: Int) {
        // This passes false to updateAgeLabel; the touch listener's b passes true.
        fragment.updateAgeLabel(false)
    }
}
