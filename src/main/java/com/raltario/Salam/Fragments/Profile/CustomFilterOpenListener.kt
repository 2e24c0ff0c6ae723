/*
 * Opens the custom filter picker on click and routes its result through a value change listener
 * that holds this listener, so it can reach the edit profile fragment.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View

internal class CustomFilterOpenListener(val fragment: EditProfileFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val picker = CustomFilterPickerDialog()
        picker.valueChangeListener = CustomFilterValueChangeListener(this)
        picker.show(fragment.parentFragmentManager, "custom_filter_data_picker")
    }
}
