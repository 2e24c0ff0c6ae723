/*
 * Closes the options sheet and shows an unmatch confirmation dialog that reports back to the chat
 * fragment.
 */
package com.raltario.Salam.Fragments.Chat

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.R

internal class UnmatchClickListener(private val menuListener: ChatOptionsClickListener,
                                    private val sheet: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        sheet.dismiss()
        // Without a loaded chat the sheet still closes, but nothing else happens.
        val chat = menuListener.fragment.chat ?: return
        // The id is stored on the fragment before the dialog opens, so it is in place when the
        // dialog's result reaches the fragment.
        menuListener.fragment.pendingUnmatchId = chat.chatId
        val fragment = AlertDialogFragment.newInstance(menuListener.fragment.getString(R.string.UNMATCH_CONFIRM_ALERT_TITLE),
                menuListener.fragment.getString(R.string.UNMATCH_CONFIRM_ALERT_MESSAGE),
                null,
                menuListener.fragment.getString(R.string.UNMATCH_CONFIRM_ALERT_UNMATCH_BUTTON),
                menuListener.fragment.getString(R.string.UNMATCH_CONFIRM_ALERT_CANCEL_BUTTON))
        // The target fragment and request code send the dialog's result back to the chat fragment.
        fragment.setTargetFragment(menuListener.fragment, menuListener.fragment.unmatchRequestCode)
        fragment.show(menuListener.fragment.parentFragmentManager, "UnmatchAlertDialogFragment")
    }
}
