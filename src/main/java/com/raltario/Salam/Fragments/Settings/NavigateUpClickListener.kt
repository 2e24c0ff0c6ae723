/*
 * Click handler that moves the given AddLocationFragment's navigation controller up one level.
 */
package com.raltario.Salam.Fragments.Settings

import android.view.View

import androidx.navigation.fragment.findNavController

internal class NavigateUpClickListener (private val fragment: AddLocationFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.findNavController().navigateUp()
    }

}
