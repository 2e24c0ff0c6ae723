/*
 * Click listener that moves the phone entry fragment's navigation controller up one destination.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.fragment.findNavController

internal class BackNavigationListener(internal val fragment: PhoneEntryFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.findNavController().navigateUp()
    }
}
