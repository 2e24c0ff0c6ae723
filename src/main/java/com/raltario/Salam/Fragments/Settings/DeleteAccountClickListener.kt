/*
 * Click handler that calls AuthService.deleteAccount with a null argument and does nothing else.
 */
package com.raltario.Salam.Fragments.Settings

import android.view.View

import com.alvovia.dropletsdk.Services.AuthService

internal object DeleteAccountClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        AuthService.deleteAccount(null)
    }

}
