/*
 * After a successful sign-in, clears the host LaunchActivity's verification data; for any other
 * host the as? cast gives null and nothing happens.
 */
package com.raltario.Salam.Fragments.Auth

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.AuthResult
import com.raltario.Salam.Activities.LaunchActivity

internal class LoginSuccessListener(action: CodeVerificationTask): OnSuccessListener<AuthResult> {

    private val action = action

    override fun onSuccess(result: AuthResult) {
        val activity = action.fragment.activity as? LaunchActivity
        activity?.clearVerificationData()
    }
}
