/*
 * Opens the height picker with the edit profile fragment itself as the receiver of the chosen
 * position.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View

internal class HeightPickerOpenListener(private val fragment: EditProfileFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val picker = HeightPickerDialog()
        picker.valueChangeListener = fragment
        picker.show(fragment.parentFragmentManager, "height_picker")
    }
}
