/*
 * Closes the options sheet and opens the report dialog for the current chat on the chat fragment's
 * parent fragment manager.
 */
package com.raltario.Salam.Fragments.Chat

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import com.raltario.Salam.Fragments.Profile.ReportDialogFragment
import androidx.core.os.bundleOf

internal class ReportClickListener(private val menuListener: ChatOptionsClickListener,
                                   private val sheet: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        sheet.dismiss()
        val fragment = ReportDialogFragment()
        // If no chat is loaded, "chatId" is stored as null.
        fragment.arguments = bundleOf("chatId" to menuListener.fragment.chat?.chatId)
        fragment.show(menuListener.fragment.parentFragmentManager, "ReportDialogFragment")
    }
}
