/*
 * Shows a height picker whose 101 positions stand for 60 to 260 cm in 2 cm steps, labelled by
 * HeightFormatter and opened at the current user's stored height. On OK, the chosen position goes
 * to valueChangeListener.
 */
package com.raltario.Salam.Fragments.Profile

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.appcompat.app.AlertDialog
import android.app.Dialog
import android.view.ViewGroup
import android.widget.NumberPicker
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.Model.CustomUser

class HeightPickerDialog : DialogFragment() {

    var valueChangeListener: NumberPicker.OnValueChangeListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = NumberPicker(activity)
        picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        picker.minValue = 0
        picker.maxValue = 100
        val user = AuthService.currentUser as? CustomUser
        user?.height?.let { height ->
            picker.value = ((height - 60)/2).toInt()
        }
        picker.setFormatter(HeightFormatter)

        val builder = AlertDialog.Builder(requireContext())
        // OK sends the current position to valueChangeListener; CANCEL only closes.
        builder.setPositiveButton("OK", HeightPickerOkListener(this, picker))
        builder.setNegativeButton("CANCEL", HeightPickerCancelListener(this, picker))
        builder.setView(picker)
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
