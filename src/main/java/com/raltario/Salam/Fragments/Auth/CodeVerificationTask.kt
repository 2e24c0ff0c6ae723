/*
 * Serves as the block an Anko async call runs: invoke forwards the async context to
 * loginWithPhone, which starts a Firebase credential sign-in and returns before it finishes. Both
 * listeners are handed this task, and fragment is its only public field.
 */
package com.raltario.Salam.Fragments.Auth

import com.google.firebase.auth.FirebaseAuth
import org.jetbrains.anko.AnkoAsyncContext

/**
 * Background task that signs in to Firebase with the phone credential. The outcome goes to the
 * failure and success listeners.
 */
internal class CodeVerificationTask(
    credential: com.google.firebase.auth.PhoneAuthCredential,
    fragment: CodeEntryFragment,
    phoneNumber: String): (AnkoAsyncContext<CodeEntryFragment>) -> Unit {

    private val credential = credential
    val fragment = fragment
    private val phoneNumber = phoneNumber

    /**
     * Only the failure listener gets the async context; the success listener receives just this
     * task.
     */
    fun loginWithPhone(dialogHost: AnkoAsyncContext<CodeEntryFragment>) {
        // Both listeners are attached to the same sign-in task, and only the one matching the
        // outcome fires.
        FirebaseAuth.getInstance()
            .signInWithCredential(credential)
            .addOnFailureListener(LoginFailureListener(this, dialogHost))
            .addOnSuccessListener(LoginSuccessListener(this))
    }

    override fun invoke(dialogHost: AnkoAsyncContext<CodeEntryFragment>) {
        return this.loginWithPhone(dialogHost)
    }
}
