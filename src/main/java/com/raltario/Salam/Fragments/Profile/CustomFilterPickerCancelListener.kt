package com.raltario.Salam.Fragments.Profile

import android.content.DialogInterface
import android.widget.NumberPicker

internal class CustomFilterPickerCancelListener(private val owner: CustomFilterPickerDialog, private val picker: NumberPicker) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // Cancel leaves the value as it was and only closes the picker.
        dialogInterface.dismiss()
    }
}
