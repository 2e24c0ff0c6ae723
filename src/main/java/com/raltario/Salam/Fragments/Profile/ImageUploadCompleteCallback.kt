/*
 * Runs when an upload finishes: it hides the HUD, puts the new reference into the user's images
 * and shows a confirmation if the view still exists.
 */
package com.raltario.Salam.Fragments.Profile

import com.google.android.material.snackbar.Snackbar
import com.alvovia.dropletsdk.Model.User
import com.kaopiz.kprogresshud.KProgressHUD

internal class ImageUploadCompleteCallback(private val fragment: EditProfileFragment, private val progressHud: KProgressHUD, private val user: User) : (String, String?) -> Unit {
    override fun invoke(ref: String, path: String?) {
        progressHud.dismiss()

        var images = user.images.toMutableList()
        val index = fragment.selectedIndex
        // If the selected slot already holds an image, that image is replaced and its old file
        // deleted; otherwise ref is appended. So [a, b] with slot 1 gives [a, ref], and with slot
        // 2 or no slot gives [a, b, ref].
        if (index != null && user.images.size > index) {
            fragment.deleteImageFromStorage(user.images[index])
            images[index] = ref
        } else {
            images.add(ref)
        }
        user.images = images

        fragment.view?.let {
            Snackbar.make(it, "Image Upload Complete", Snackbar.LENGTH_SHORT).show()
        }
    }
}
