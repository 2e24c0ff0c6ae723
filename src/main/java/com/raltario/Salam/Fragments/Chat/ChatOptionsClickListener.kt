/*
 * Shows a bottom sheet of chat options and hands its report and unmatch buttons to listeners that
 * receive this listener, to reach the chat fragment, and the sheet, which they close.
 */
package com.raltario.Salam.Fragments.Chat

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import android.widget.Button
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

internal class ChatOptionsClickListener(val fragment : ChatFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A detached fragment has no context, so the click is ignored.
        val context = fragment.context ?: return
        val sheet = BottomSheetDialog(context)
        val view = fragment.layoutInflater.inflate(R.layout.sheetmenu_chat_options, null)
        sheet.setContentView(view)
        sheet.show()

        val reportButton = view.findViewById<Button>(ViewIds.reportButton)
        reportButton.setOnClickListener(ReportClickListener(this, sheet))
        val unmatchButton = view.findViewById<Button>(ViewIds.unmatchButton)
        unmatchButton.setOnClickListener(UnmatchClickListener(this, sheet))
    }
}
