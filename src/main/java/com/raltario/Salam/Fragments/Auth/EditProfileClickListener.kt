/*
 * Click listener that, whatever view is clicked, navigates the captured view's navigation
 * controller to the edit-profile destination.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.findNavController
import com.raltario.Salam.R

class EditProfileClickListener (
        private val view: View
): View.OnClickListener {
    override fun onClick(v: View?) {
        view.findNavController().navigate(R.id.toEditProfileFragment)
    }
}
