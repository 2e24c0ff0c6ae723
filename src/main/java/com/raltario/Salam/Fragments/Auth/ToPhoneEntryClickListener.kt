/*
 * Finds the navigation controller from the view given at construction, not the clicked one, then
 * jumps to phone entry.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.Navigation
import com.raltario.Salam.R

/**
 * Skips the remaining onboarding pages and opens phone entry.
 */
internal class ToPhoneEntryClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        Navigation.findNavController(view).navigate(R.id.toPhoneEntryFragment)
    }
}
