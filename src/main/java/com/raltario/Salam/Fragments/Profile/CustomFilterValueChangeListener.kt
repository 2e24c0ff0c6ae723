/*
 * Writes the chosen prayer option into the custom filter button on the edit profile view.
 */
package com.raltario.Salam.Fragments.Profile

import android.widget.Button
import android.widget.NumberPicker
import com.raltario.Salam.AppConfig
import com.raltario.Salam.ViewIds

internal class CustomFilterValueChangeListener(private val fragment: CustomFilterOpenListener) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        val input: Button = fragment.fragment.requireView().findViewById(ViewIds.customFilterDataTextField)
        // Reads oldVal, which the OK listener sets equal to newVal.
        input.text = AppConfig.prayerOptions[oldVal]
    }
}
