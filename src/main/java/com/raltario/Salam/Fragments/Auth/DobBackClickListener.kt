/*
 * Navigates up one destination from DOBEntryFragment when its back control is tapped.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.fragment.NavHostFragment

internal class DobBackClickListener(fragment: DOBEntryFragment): View.OnClickListener {

    private val fragment = fragment

    override fun onClick(v: View?) {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}
