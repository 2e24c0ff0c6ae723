/*
 * Button listener for the height picker. Its onClick parameter shadows the stored
 * HeightPickerDialog, so dismiss acts on the clicked DialogInterface.
 */
package com.raltario.Salam.Fragments.Profile

import android.content.DialogInterface
import android.widget.NumberPicker

class HeightPickerCancelListener internal constructor(private val dialog: HeightPickerDialog, private val picker: NumberPicker) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Cancel leaves the height as it was and only closes the picker.
        dialog.dismiss()
    }
}
