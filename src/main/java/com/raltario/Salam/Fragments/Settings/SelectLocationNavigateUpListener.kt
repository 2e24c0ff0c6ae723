package com.raltario.Salam.Fragments.Settings

import android.view.View
import androidx.navigation.fragment.NavHostFragment

class SelectLocationNavigateUpListener(
        private val fragment: SelectLocationFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The lookup through NavHostFragment.findNavController runs again on every click, using the held fragment.
        NavHostFragment.findNavController(fragment).navigateUp()

    }
}
