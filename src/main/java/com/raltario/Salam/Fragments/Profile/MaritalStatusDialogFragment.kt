/*
 * Shows a dialog with a NumberPicker listing every MaritalStatus by its prettyName. The picker
 * starts at the signed-in user's status when that user is a CustomUser with a status set. OK
 * passes the chosen index to valueChangeListener through StatusPickerOkListener, and CANCEL only
 * closes the dialog. Set valueChangeListener before OK is tapped.
 */
package com.raltario.Salam.Fragments.Profile

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.appcompat.app.AlertDialog
import android.widget.NumberPicker
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.Model.MaritalStatus

class MaritalStatusDialogFragment: DialogFragment() {

    /**
     * Receives the picker, with the selected index given as both the old and the new value.
     */
    var valueChangeListener: NumberPicker.OnValueChangeListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val picker = NumberPicker(requireContext())
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        picker.minValue = 0
        // Picker indices match positions in values(), so four statuses give the range 0..3.
        picker.maxValue = MaritalStatus.values().size -1

        val currentUser = AuthService.currentUser
        if (currentUser is CustomUser) {
            val maritalStatus = currentUser.maritalStatus

            if (maritalStatus != null) {
                // indexOf gives the same position the picker uses, so the enum value maps straight
                // to the index.
                picker.value = MaritalStatus.values().indexOf(maritalStatus)
            }
        }

        // One name for each index from minValue to maxValue.
        picker.displayedValues = MaritalStatus.values().map {
            it.prettyName
        }.toTypedArray()

        val builder = AlertDialog.Builder(requireContext())
        builder.setPositiveButton("OK", StatusPickerOkListener(this, picker))
        builder.setNegativeButton("CANCEL", StatusPickerCancelListener(this, picker))

        builder.setView(picker)
        return builder.create()
    }
}
