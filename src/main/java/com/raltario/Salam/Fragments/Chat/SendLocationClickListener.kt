/*
 * Closes the attachment sheet and opens the location screen with the current chat's id.
 */
package com.raltario.Salam.Fragments.Chat

import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import androidx.navigation.findNavController
import com.raltario.Salam.R

internal class SendLocationClickListener(private val listener: AttachmentMenuClickListener,
                                         private val sheet: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        sheet.dismiss()
        val args = Bundle()
        // With no chat loaded the id is null, and the location screen then opens without its send
        // button.
        args.putString("chatId", listener.fragment.chat?.chatId)
        listener.fragment.view?.findNavController()?.navigate(R.id.toLocationAttachmentFragment, args)
    }
}
