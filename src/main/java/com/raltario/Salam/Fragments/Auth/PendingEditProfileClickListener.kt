/*
 * Opens the edit-profile destination on each click; the controller lookup throws if the stored
 * view is not inside a navigation host.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.Navigation
import com.raltario.Salam.R

/**
 * Navigation is resolved from the root view captured at creation, not from the clicked view.
 */
internal class PendingEditProfileClickListener(view: View): View.OnClickListener {
    private val view = view

    override fun onClick(v: View?) {
        Navigation.findNavController(view).navigate(R.id.toEditProfileFragment)
    }
}
