/*
 * A shared click listener that logs out through AuthService, passing null, for any view it is set
 * on.
 */
package com.raltario.Salam.Fragments.Settings

import android.view.View
import com.alvovia.dropletsdk.Services.AuthService

internal object LogoutClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AuthService.logout(null)
    }
}
