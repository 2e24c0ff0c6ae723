/*
 * Removes the image at position through the fragment, then closes the bottom sheet.
 */
package com.raltario.Salam.Fragments.Profile

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View

internal class RemoveImageListener(private val fragment: EditProfileFragment, private val position: Int, private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.removeImage(position)

        dialog.dismiss()
    }
}
