/*
 * Each instance is bound to one photo slot and the sheet that offered it; the sheet is dismissed
 * only after the picker has been started.
 */
package com.raltario.Salam.Fragments.Profile

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View

internal class ReplaceImageListener(private val fragment: EditProfileFragment, private val position: Int, private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // selectedIndex is set before the picker starts, so the finished upload replaces this slot
        // instead of appending.
        fragment.selectedIndex = position
        fragment.startImagePicker(false)

        dialog.dismiss()
    }
}
