/*
 * Wraps a progress HUD in a no-argument function that dismisses it when called.
 */
package com.raltario.Salam.Fragments.Chat

import com.kaopiz.kprogresshud.KProgressHUD

internal class DismissHudLambda(private val hud: KProgressHUD) : () -> Unit {
    override fun invoke() {
        hud.dismiss()
    }
}
