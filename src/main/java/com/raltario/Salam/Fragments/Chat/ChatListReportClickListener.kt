/*
 * Handles the report option in one chat's bottom sheet. It keeps the sheet and the chat it was
 * built for, so a click always reports that chat through a new dialog tagged ReportDialogFragment
 * in the parent manager.
 */
package com.raltario.Salam.Fragments.Chat

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import com.alvovia.dropletsdk.Model.Chat
import com.raltario.Salam.Fragments.Profile.ReportDialogFragment
import androidx.core.os.bundleOf

class ChatListReportClickListener(private val chatsFragment: ChatsFragment, private val sheetDialog: BottomSheetDialog, private val chat: Chat): View.OnClickListener {
    override fun onClick(clickedView: View?) {
        // The sheet closes before the report dialog opens, and the dialog receives the chat only
        // through its chatId argument.
        sheetDialog.dismiss()
        val fragment = ReportDialogFragment()
        fragment.arguments = bundleOf("chatId" to chat.chatId)
        fragment.show(chatsFragment.parentFragmentManager, "ReportDialogFragment")
    }
}
