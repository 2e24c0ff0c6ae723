/*
 * Receives a failed login task and hands the exception, wrapped in a LoginErrorAction, to the Anko
 * async context's uiThread, so the view changes run on the main thread.
 */
package com.raltario.Salam.Fragments.Auth

import com.google.android.gms.tasks.OnFailureListener
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class LoginFailureListener(action: CodeVerificationTask, source: AnkoAsyncContext<CodeEntryFragment>): OnFailureListener {
    private val dialogHost = source

    val action = action

    override fun onFailure(exception: Exception) {
        dialogHost.uiThread(LoginErrorAction(this, exception))
    }
}
