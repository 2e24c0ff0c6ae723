package com.raltario.Salam.Fragments.Chat

import android.support.design.widget.BottomSheetDialog
import android.view.View
import com.raltario.Salam.Fragments.Profile.ReportDialogFragment
import org.jetbrains.anko.bundleOf

internal class ReportClickListener(private val menuListener: ChatOptionsClickListener,
                                   private val sheet: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        sheet.dismiss()
        val fragment = ReportDialogFragment()
        // chatId may be null when no chat is loaded; the bundle then holds null.
        fragment.m(bundleOf("chatId" to menuListener.fragment.chat?.chatId))
        fragment.show(menuListener.fragment.q(), "ReportDialogFragment")
    }
}
