/*
 * Handles a successful upload: it dismisses the HUD, adds the returned reference (the URL is
 * ignored) to the user's images, then hands routing back to the fragment.
 */
package com.raltario.Salam.Fragments.Auth

import com.alvovia.dropletsdk.Model.User
import com.kaopiz.kprogresshud.KProgressHUD

class ImageUploadCallback(private val fragment: PictureEntryFragment, private val hud: KProgressHUD, private val user: User) : (String, String?) -> Unit {
    override fun invoke(ref: String, url: String?) {
        // Hide HUD
        hud.dismiss()

        // Store User Image
        val images = user.images.toMutableList()
        images.add(ref)
        user.images = images

        fragment.routeAfterUpload()
    }
}
