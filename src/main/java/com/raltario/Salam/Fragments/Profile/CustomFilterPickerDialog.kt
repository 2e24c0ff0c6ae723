/*
 * Builds an OK/CANCEL alert around a number picker whose positions index AppConfig.prayerOptions,
 * starting at the current user's stored customFilterData. OK hands the picked position to
 * valueChangeListener, which the opener must set before the dialog is shown; CANCEL only closes.
 */
package com.raltario.Salam.Fragments.Profile

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.AppConfig
import com.raltario.Salam.Model.CustomUser

class CustomFilterPickerDialog : DialogFragment() {

    var valueChangeListener: NumberPicker.OnValueChangeListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = NumberPicker(activity)
        picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        picker.minValue = 0
        picker.maxValue = AppConfig.prayerOptions.size - 1
        val user = AuthService.currentUser as? CustomUser
        user?.customFilterData?.let { data ->
            val index = AppConfig.prayerOptions.indexOf(data)
            picker.value = index
        }
        // Each position shows the option at the same index, so the range 0 to size - 1 set above
        // matches the labels one to one.
        picker.displayedValues = AppConfig.prayerOptions.toTypedArray()

        val builder = AlertDialog.Builder(requireContext())
        builder.setPositiveButton("OK", CustomFilterPickerOkListener(this, picker))
        builder.setNegativeButton("CANCEL", CustomFilterPickerCancelListener(this, picker))
        builder.setView(picker)
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
