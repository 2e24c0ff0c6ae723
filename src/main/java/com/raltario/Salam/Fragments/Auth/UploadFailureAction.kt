package com.raltario.Salam.Fragments.Auth

import android.support.design.widget.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD

/**
 * Failure callback for StorageService.uploadImage. The message is posted only while the fragment
 * still has a view.
 */
internal class UploadFailureAction(
    f: VerificationFragment, 
    progressBar: KProgressHUD
): () -> Unit {

    private val fragment = f
    private val hud = progressBar

    override fun invoke() {
        hud.a()
        (fragment.view)?.let {
            Snackbar.make(it, "Image Upload Failed", Snackbar.LENGTH_LONG).f()
        }
    }
}
