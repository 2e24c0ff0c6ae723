/*
 * Navigates to the profile destination via the NavController found from the stored view, ignoring
 * the clicked view.
 */
package com.raltario.Salam.Fragments

import android.view.View
import androidx.navigation.Navigation
import com.raltario.Salam.R

class ToProfileClickListener (private val view: View) : View.OnClickListener {
    override fun onClick(p0: View?) {
        Navigation.findNavController(view).navigate(R.id.toProfileFragment)
    }

}
