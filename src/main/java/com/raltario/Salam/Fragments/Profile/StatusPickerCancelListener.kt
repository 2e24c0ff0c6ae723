package com.raltario.Salam.Fragments.Profile

import android.content.DialogInterface
import android.widget.NumberPicker

// The picker's CANCEL button: closes it without reporting a value.
class StatusPickerCancelListener(private val dialogFragment: MaritalStatusDialogFragment,
                                 private val picker: NumberPicker) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Cancel leaves the status as it was and only closes the picker.
        dialog.dismiss()
    }
}
