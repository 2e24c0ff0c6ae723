/*
 * Confirms the height by forwarding the picker's current value through the HeightPickerDialog's
 * listener; this.dialog is needed because the onClick parameter has the same name.
 */
package com.raltario.Salam.Fragments.Profile

import android.content.DialogInterface
import android.widget.NumberPicker

class HeightPickerOkListener internal constructor(private val dialog: HeightPickerDialog, private val picker: NumberPicker) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Reports picker.value as both old and new. valueChangeListener must be set before OK, or
        // !! throws.
        this.dialog.valueChangeListener!!.onValueChange(picker, picker.value, picker.value)
    }
}
