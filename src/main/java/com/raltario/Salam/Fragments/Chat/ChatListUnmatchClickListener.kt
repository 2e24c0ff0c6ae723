/*
 * Handles the unmatch option of a chat's bottom sheet by asking for confirmation instead of
 * unmatching at once. The unmatch itself happens only if the fragment handles the alert's answer.
 */
package com.raltario.Salam.Fragments.Chat

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import com.alvovia.dropletsdk.Model.Chat
import com.raltario.Salam.R
import com.raltario.Salam.Fragments.AlertDialogFragment

class ChatListUnmatchClickListener(private val chatsFragment: ChatsFragment, private val sheetDialog: BottomSheetDialog, private val chat: Chat): View.OnClickListener {
    override fun onClick(clickedView: View?) {
        sheetDialog.dismiss()
        // The id is stored before the alert is shown, because the fragment reads it back when the
        // alert answers with the unmatch request code.
        chatsFragment.setUnmatchChatId(chat.chatId)
        // The third slot is null here, while the last two hold the unmatch and cancel labels; the
        // age alert fills the third slot and leaves these two null.
        val alertFragment = AlertDialogFragment.newInstance(
                chatsFragment.getString(R.string.UNMATCH_CONFIRM_ALERT_TITLE),
                chatsFragment.getString(R.string.UNMATCH_CONFIRM_ALERT_MESSAGE),
                null,
                chatsFragment.getString(R.string.UNMATCH_CONFIRM_ALERT_UNMATCH_BUTTON),
                chatsFragment.getString(R.string.UNMATCH_CONFIRM_ALERT_CANCEL_BUTTON))
        // The request code lets onItemUnselected recognise this alert's answer.
        alertFragment.setTargetFragment(chatsFragment, chatsFragment.getUnmatchRequestCode())
        alertFragment.show(chatsFragment.parentFragmentManager, "UnmatchAlertDialogFragment")
    }
}
