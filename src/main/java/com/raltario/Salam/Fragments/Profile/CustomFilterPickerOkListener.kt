/*
 * On OK, forwards the picker's position to the dialog's valueChangeListener as both the old and
 * the new value; that listener must already be set.
 */
package com.raltario.Salam.Fragments.Profile

import android.content.DialogInterface
import android.widget.NumberPicker

internal class CustomFilterPickerOkListener(private val owner: CustomFilterPickerDialog, private val picker: NumberPicker) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        owner.valueChangeListener!!.onValueChange(picker, picker.value, picker.value)
    }
}
