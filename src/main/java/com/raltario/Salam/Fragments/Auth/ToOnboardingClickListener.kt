/*
 * Each click navigates from the stored view; the lookup throws if that view is not inside a
 * navigation host.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.Navigation
import com.raltario.Salam.R

/**
 * Phone login starts with the onboarding pages; the controller is found from the login view.
 */
internal class ToOnboardingClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        Navigation.findNavController(view).navigate(R.id.toOnboardingFragment)
    }
}
