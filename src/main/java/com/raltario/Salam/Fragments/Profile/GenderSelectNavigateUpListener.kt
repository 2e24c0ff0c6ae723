/*
 * Any click closes the gender selection screen; the clicked view is ignored and nothing is
 * written.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View
import androidx.navigation.fragment.findNavController

internal class GenderSelectNavigateUpListener (private val fragment: GenderSelectFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val nav = fragment.findNavController()
        // Goes back up the navigation stack rather than to a new destination.
        nav.navigateUp()
    }
}
