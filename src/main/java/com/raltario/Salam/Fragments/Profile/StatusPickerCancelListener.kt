package com.raltario.Salam.Fragments.Profile

import android.content.DialogInterface
import android.widget.NumberPicker

// Reports the picker's current value to the listener, the same way the OK button does.
class StatusPickerCancelListener(private val dialogFragment: MaritalStatusDialogFragment,
                                 private val picker: NumberPicker) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Same call as OK: both values are the current index, and a null listener throws here.
        dialogFragment.valueChangeListener!!.onValueChange(picker, picker.value, picker.value)
    }
}
