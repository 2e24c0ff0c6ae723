/*
 * Reacts to each verification broadcast using the current user. It navigates to the verification
 * screen unless the user is a CustomUser whose needsVerifying is false, and it calls AuthService's
 * listener didLogin when such a user is verified.
 */
package com.raltario.Salam.Fragments.Auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.R

class VerificationStatusReceiver(
    fragment: VerificationPendingFragment
): BroadcastReceiver() {
    private val fragment = fragment

    override fun onReceive(context: Context?, intent: Intent?) {
        val user = AuthService.currentUser as? CustomUser
        // The != false test is true for a null user, a non-CustomUser or needsVerifying true, and
        // all three lead back to verification.
        if(user?.needsVerifying != false) {
            NavHostFragment.findNavController(fragment).navigate(R.id.action_global_verificationFragment)
        } else {
            if(user?.isVerified() == true) {
                AuthService.listener?.didLogin()
            }
        }
    }
}
