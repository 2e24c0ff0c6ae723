package com.raltario.Salam.Fragments.Chat

import android.support.design.widget.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD

internal class SendErrorLambda(private val fragment: ChatFragment,
                               private val hud: KProgressHUD) : () -> Unit {

    override fun invoke() {
        // The HUD call runs even when the view is gone; only the snackbar is skipped then.
        hud.a()
        fragment.view?.let {
                Snackbar.make(it, "Error sending image", Snackbar.LENGTH_LONG).f()
        }
    }
}
