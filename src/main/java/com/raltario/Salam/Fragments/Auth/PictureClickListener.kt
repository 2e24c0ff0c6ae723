/*
 * Launches the cropper's image picker so its result returns to the picture entry fragment; nothing
 * happens while the fragment has no context.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import com.theartofdev.edmodo.cropper.CropImage

class PictureClickListener(private val fragment: PictureEntryFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.context?.let {
            CropImage.startPickImageActivity(it, fragment)
        }
    }
}
