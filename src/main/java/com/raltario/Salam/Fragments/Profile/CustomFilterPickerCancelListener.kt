package com.raltario.Salam.Fragments.Profile

import android.content.DialogInterface
import android.widget.NumberPicker

class CustomFilterPickerCancelListener internal constructor(private val dialog: HeightPickerDialog, private val picker: NumberPicker) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Cancel also reports the current picker.value. valueChangeListener must be set before
        // cancelling, or !! throws.
        this.dialog.valueChangeListener!!.onValueChange(picker, picker.value, picker.value)
    }
}
