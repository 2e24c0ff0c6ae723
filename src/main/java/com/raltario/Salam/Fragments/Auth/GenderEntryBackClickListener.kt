/*
 * Returns to the previous step of the navigation graph without storing any selected gender.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.fragment.NavHostFragment

internal class GenderEntryBackClickListener(private val fragment: GenderEntryFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}
