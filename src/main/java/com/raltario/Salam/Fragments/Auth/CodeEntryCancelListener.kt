/*
 * Handles a cancel tap on the code entry screen by clearing the host LaunchActivity's verification
 * data, when the host is one, and then navigating up.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.raltario.Salam.Activities.LaunchActivity

internal class CodeEntryCancelListener(fragment: CodeEntryFragment): View.OnClickListener {

    private val fragment = fragment

    override fun onClick(v: View?) {
        val activity = fragment.activity as? LaunchActivity
        activity?.clearVerificationData()
        NavHostFragment.findNavController(fragment).navigateUp()
    }

}
