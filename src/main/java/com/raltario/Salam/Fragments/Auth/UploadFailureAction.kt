/*
 * Handles a failed image upload by dismissing the progress HUD and, if the fragment still has a
 * view, showing a long Snackbar reporting the failure.
 */
package com.raltario.Salam.Fragments.Auth

import com.google.android.material.snackbar.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD

internal class UploadFailureAction(
    fragment: VerificationFragment, 
    progressBar: KProgressHUD
): () -> Unit {

    private val fragment = fragment
    private val hud = progressBar

    override fun invoke() {
        hud.dismiss()
        (fragment.view)?.let {
            Snackbar.make(it, "Image Upload Failed", Snackbar.LENGTH_LONG).show()
        }
    }
}
