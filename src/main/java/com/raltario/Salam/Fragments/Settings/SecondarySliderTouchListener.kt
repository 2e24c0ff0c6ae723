package com.raltario.Salam.Fragments.Settings

import io.apptik.widget.MultiSlider

class SecondarySliderTouchListener(private val fragment: SettingsFragment) :
    MultiSlider.b_2 {
    /**
     * This callback does nothing; only b updates the label and marks users changed.
     */
    override fun a(slider: MultiSlider?, thumb: MultiSlider.c_2?, value: Int) {

    }

    override fun b(slider: MultiSlider?, thumb: MultiSlider.c_2?, value: Int) {
        fragment.updateHeightLabel(true)
        fragment.setUsersChanged(true)

    }
}
