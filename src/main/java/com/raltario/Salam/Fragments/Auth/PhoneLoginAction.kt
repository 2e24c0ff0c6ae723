/*
 * Action run through Anko's async context that starts phone login with the fragment's phone
 * number.
 */
package com.raltario.Salam.Fragments.Auth

import com.alvovia.dropletsdk.Services.AuthService
import org.jetbrains.anko.AnkoAsyncContext

internal class PhoneLoginAction(internal val fragment: PhoneEntryFragment) : Function1<AnkoAsyncContext<PhoneEntryFragment>, Unit> {
    override fun invoke(receiver: AnkoAsyncContext<PhoneEntryFragment>) {
        // phoneNumber must be set before this runs; if it is null, the !! throws here.
        AuthService.loginWithPhone(fragment.phoneNumber!!)
    }
}
