package com.raltario.Salam.Fragments.Auth

import android.support.design.widget.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD

class UploadFailureCallback(private val fragment: PictureEntryFragment, private val hud: KProgressHUD) : () -> Unit {
    override fun invoke() {
        hud.a()
        // No snackbar when the fragment has no view, for example if it was destroyed during the
        // upload.
        fragment.view?.let {
            Snackbar.make(it, "Image Upload Failed", Snackbar.LENGTH_LONG).f()
        }
    }
}
