/*
 * Shows the prettyName of the picked marital status on the edit profile button.
 */
package com.raltario.Salam.Fragments.Profile

import android.widget.Button
import android.widget.NumberPicker
import com.raltario.Salam.Model.MaritalStatus
import com.raltario.Salam.ViewIds

internal class MaritalStatusValueChangeListener(private val fragment: MaritalStatusOpenListener) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        val input: Button = fragment.fragment.requireView().findViewById(ViewIds.maritalStatusTextField)
        // The position indexes MaritalStatus.values() in declaration order, so it must match the
        // order of the picker's items.
        input.text = MaritalStatus.values()[oldVal].prettyName
    }
}
