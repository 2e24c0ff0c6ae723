/*
 * Navigates to the edit-profile destination using the NavController found from the stored view,
 * not the clicked one.
 */
package com.raltario.Salam.Fragments

import android.view.View
import androidx.navigation.Navigation
import com.raltario.Salam.R

class EditProfileClickListener (private val view: View) : View.OnClickListener {
    override fun onClick(p0: View?) {
        Navigation.findNavController(view).navigate(R.id.action_global_editProfileFragment2)
    }

}
