/*
 * Handles a tap by opening the cropper library's camera intent from the verification fragment, so
 * the result returns there under the picker request code.
 */
package com.raltario.Salam.Fragments.Auth

import android.os.StrictMode
import android.view.View
import com.theartofdev.edmodo.cropper.CropImage

class CropPickerClickListener(private val fragment: VerificationFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.context?.let { context ->
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            fragment.startActivityForResult(CropImage.getCameraIntent(context, null), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE)
        }
    }

}
