/*
 * Callback taking a reference and an optional URL. It dismisses the progress HUD, then adds an
 * entry under a new pending_verification key pairing the user's uid with that reference, and
 * reports completion to PendingVerificationWriteListener.
 */
package com.raltario.Salam.Fragments.Auth

import com.alvovia.dropletsdk.Model.User
import com.google.firebase.database.FirebaseDatabase
import com.kaopiz.kprogresshud.KProgressHUD

class PendingVerificationWriter(
        val fragment: VerificationFragment,
        private val user: User,
        private val hud: KProgressHUD
) : (String, String?) -> Unit {

    override fun invoke(ref: String, url: String?) {
        hud.dismiss()
        FirebaseDatabase.getInstance().getReference("pending_verification").push()
                .setValue(mapOf("userId" to user.uid, "ref" to ref), PendingVerificationWriteListener(this))
    }
}
