/*
 * Login, logout and user-loading callbacks; only didPerformPhoneVerification has a default, empty
 * body.
 */
package com.alvovia.dropletsdk.Services

import androidx.annotation.Keep

@Keep
interface AuthServiceListener {
    fun didLogin()
    fun didLogoutWithError(error: Error?)
    fun loggedInLoadingUser()
    fun loadedCurrentUser()
    fun didPerformPhoneVerification() {}
}
