/*
 * Navigates to the edit profile screen when clicked, through the nav controller found from the
 * stored view.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View
import androidx.navigation.Navigation
import com.raltario.Salam.R

/**
 * Handle nav to edit profile UI
 */
internal class EditProfileClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        Navigation.findNavController(view).navigate(R.id.toEditProfileFragment)
    }
}
