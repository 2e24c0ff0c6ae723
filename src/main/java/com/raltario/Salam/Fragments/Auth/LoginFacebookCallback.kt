/*
 * Passes the Facebook access token string to AuthService and logs failures from either Facebook or
 * AuthService under the DropletDebug tag.
 */
package com.raltario.Salam.Fragments.Auth

import android.util.Log
import com.alvovia.dropletsdk.Services.AuthService
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

/**
 * Facebook login result for the login screen. A success signs in with the Facebook token; the auth
 * state listener then routes the user.
 */
internal class LoginFacebookCallback(private val fragment: LoginFragment) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        // A non-null error is logged, and a null one produces nothing here.
        AuthService.loginWithFB(result.accessToken.token) { error ->
            error?.let { Log.d("DropletDebug", "Error logging in with Facebook: " + it.message) }
        }
    }

    /**
     * Cancelling is silent: nothing is logged and no navigation starts.
     */
    override fun onCancel() {
    }

    override fun onError(error: FacebookException) {
        Log.d("DropletDebug", "Error logging in with Facebook: " + error.message)
    }
}
