package com.alvovia.dropletsdk.Services

import android.support.annotation.Keep

/**
 * Marked Keep so shrinking tools leave this interface and its callback names intact.
 */
@Keep
interface AuthServiceListener {
    fun didLogin()
    fun didLogoutWithError(error: Error)
    fun loggedInLoadingUser()
    fun loadedCurrentUser()
}
