/*
 * Opens a bottom sheet of attachment choices and wires its image and location buttons to listeners
 * that get this listener, for the chat fragment, and the sheet, which they close.
 */
package com.raltario.Salam.Fragments.Chat

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import android.widget.Button
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

internal class AttachmentMenuClickListener(val fragment : ChatFragment ) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A detached fragment has no context, so the click then does nothing.
        val context = fragment.context ?: return
        val sheet = BottomSheetDialog(context)
        val view = fragment.layoutInflater.inflate(R.layout.sheetmenu_chat_attachments, null)
        sheet.setContentView(view)
        sheet.show()

        val sendImageButton = view.findViewById<Button>(ViewIds.sendImageButton)
        sendImageButton.setOnClickListener(SendImageClickListener(this, sheet, context))
        val sendLocationButton = view.findViewById<Button>(ViewIds.sendLocationButton)
        sendLocationButton.setOnClickListener(SendLocationClickListener(this, sheet))
    }
}
