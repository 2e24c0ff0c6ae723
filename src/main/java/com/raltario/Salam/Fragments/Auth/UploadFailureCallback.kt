/*
 * Handles a failed upload by dismissing the HUD and showing a long snackbar when the fragment
 * still has a view.
 */
package com.raltario.Salam.Fragments.Auth

import com.google.android.material.snackbar.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD

class UploadFailureCallback(private val fragment: PictureEntryFragment, private val hud: KProgressHUD) : () -> Unit {
    override fun invoke() {
        hud.dismiss()
        fragment.view?.let {
            Snackbar.make(it, "Image Upload Failed", Snackbar.LENGTH_LONG).show()
        }
    }
}
