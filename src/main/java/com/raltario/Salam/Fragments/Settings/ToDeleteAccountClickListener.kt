/*
 * On click, navigates to the delete-account screen by a global action, which is valid from any
 * current destination; the stored view must lie inside a NavHost.
 */
package com.raltario.Salam.Fragments.Settings

import android.view.View
import androidx.navigation.findNavController
import com.raltario.Salam.R

class ToDeleteAccountClickListener(private val view: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The nav controller is found from the stored view, not from the clicked v.
        view.findNavController().navigate(R.id.action_global_deleteAccountFragment)
    }
}
