package com.raltario.Salam.Fragments.Profile

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.core.os.bundleOf

class ReportClickListener(private val owner: ProfileOptionsClickListener,
                          private val sheetDialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The options sheet closes before the report dialog opens.
        sheetDialog.dismiss()

        ReportDialogFragment().apply {
            // If the profile's user is null, "userId" is stored as null. A profile opened from a
            // chat also passes its chat, whose opponent the report menu resolves first.
            arguments = bundleOf("userId" to owner.fragment.getUser()?.uid, "chatId" to owner.fragment.arguments?.getString("chatId"))
        }.show(owner.fragment.parentFragmentManager, "ReportDialogFragment")
    }
}
