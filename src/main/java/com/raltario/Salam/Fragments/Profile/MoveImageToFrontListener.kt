/*
 * Moves one of the current user's images to the front of the list and closes the sheet; with no
 * user it returns early without closing.
 */
package com.raltario.Salam.Fragments.Profile

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import com.alvovia.dropletsdk.Services.AuthService

internal class MoveImageToFrontListener(private val position: Int, private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val user = AuthService.currentUser
        val images = user?.images?.toMutableList() ?: return
        // position must be a valid index; [a, b, c] with position 2 becomes [c, a, b].
        val image = images.removeAt(position)
        images.add(0, image)

        AuthService.currentUser?.images = images

        dialog.dismiss()
    }
}
