/*
 * Closes the attachment sheet and starts the image picker for the chat fragment, so the picked
 * image comes back through that fragment's activity result.
 */
package com.raltario.Salam.Fragments.Chat

import android.content.Context
import android.view.View
import com.theartofdev.edmodo.cropper.CropImage
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class SendImageClickListener(private val listener: AttachmentMenuClickListener,
                                      private val sheet: BottomSheetDialog,
                                      private val context: Context) : View.OnClickListener {

    override fun onClick(v: View?) {
        sheet.dismiss()
        CropImage.startPickImageActivity(context, listener.fragment)
    }
}
