/*
 * Lets the verification fragment handle the back tap first, and navigates up only when it returns
 * false.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.Navigation

class VerificationNavigationListener(private val fragment: VerificationFragment, private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.onBackPressed()) {
            Navigation.findNavController(view).navigateUp()
        }
    }
}
