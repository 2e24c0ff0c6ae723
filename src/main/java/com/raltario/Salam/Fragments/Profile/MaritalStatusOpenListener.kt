/*
 * Opens the marital status picker and routes its result through a listener that holds this one, so
 * it can reach the fragment's view.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View

internal class MaritalStatusOpenListener(val fragment: EditProfileFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val picker = MaritalStatusDialogFragment()
        picker.valueChangeListener = MaritalStatusValueChangeListener(this)
        picker.show(fragment.parentFragmentManager, "marital_status_picker")
    }
}
