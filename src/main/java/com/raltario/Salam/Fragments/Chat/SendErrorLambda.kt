/*
 * Handles a failed image send by dismissing the progress HUD and showing a long snackbar, skipping
 * the snackbar if the fragment no longer has a view.
 */
package com.raltario.Salam.Fragments.Chat

import com.google.android.material.snackbar.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD

internal class SendErrorLambda(private val fragment: ChatFragment,
                               private val hud: KProgressHUD) : () -> Unit {

    override fun invoke() {
        hud.dismiss()
        fragment.view?.let {
                Snackbar.make(it, "Error sending image", Snackbar.LENGTH_LONG).show()
        }
    }
}
