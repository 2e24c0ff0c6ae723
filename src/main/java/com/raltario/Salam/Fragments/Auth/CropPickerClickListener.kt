package com.raltario.Salam.Fragments.Auth

import android.net.Uri
import android.os.StrictMode
import android.view.View
import com.theartofdev.edmodo.cropper.CropImage

class CropPickerClickListener(private val fragment: VerificationFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.context?.let { context ->
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            // The result comes back with request code 200.
            fragment.startActivityForResult(CropImage.getCameraIntent(context, null as Uri?), 200)
        }
    }

}
