package com.raltario.Salam.Fragments.Settings

import io.apptik.widget.MultiSlider

class SecondarySliderFinishListener(private val fragment: SettingsFragment) :
    MultiSlider.a_2 {
    override fun a(slider: MultiSlider?, thumb: MultiSlider.c_2?, thumbIndex: Int, value: Int) {
        // This passes false to updateHeightLabel; the touch listener's b passes true.
        fragment.updateHeightLabel(false)

    }
}
