/*
 * Handles a failed image upload by hiding the progress HUD and, if the fragment's view still
 * exists, showing a short failure message.
 */
package com.raltario.Salam.Fragments.Profile

import com.google.android.material.snackbar.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD

internal class UploadFailedCallback(private val fragment: EditProfileFragment, private val progressHud: KProgressHUD) : () -> Unit {
    override fun invoke() {
        progressHud.dismiss()
        fragment.view?.let {
            Snackbar.make(it, "Image Upload Failed", Snackbar.LENGTH_SHORT).show()
        }
    }
}
