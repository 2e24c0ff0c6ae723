/*
 * OK button of the marital status picker: it reports the picker's current index to the fragment's
 * listener.
 */
package com.raltario.Salam.Fragments.Profile

import android.content.DialogInterface
import android.widget.NumberPicker

class StatusPickerOkListener(private val dialogFragment: MaritalStatusDialogFragment,
                             private val picker: NumberPicker) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A null valueChangeListener throws here.
        dialogFragment.valueChangeListener!!.onValueChange(picker, picker.value, picker.value)
    }
}
