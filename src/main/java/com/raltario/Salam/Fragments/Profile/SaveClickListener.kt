/*
 * Saves the edit-profile fields, then leaves the screen, using the view captured at construction
 * to find the navigation controller.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View
import androidx.navigation.Navigation

internal class SaveClickListener (
        private val fragment: EditProfileFragment,
        private val view: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Fields are saved before navigating up, so edits survive leaving the screen.
        fragment.saveFields()

        Navigation.findNavController(view).navigateUp()
    }
}
