package com.raltario.Salam.Fragments.Profile

import android.view.View
import android.support.design.widget.BottomSheetDialog
import org.jetbrains.anko.bundleOf

class ReportClickListener(private val owner: ProfileOptionsClickListener,
                          private val sheetDialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The options sheet closes before the report dialog opens.
        sheetDialog.dismiss()

        ReportDialogFragment().apply {
            // If the profile's user is null, "userId" is stored as null.
            arguments = bundleOf("userId" to owner.fragment.user?.uid)
        }.show(owner.fragment.q(), "ReportDialogFragment")
    }
}
