/*
 * On click, shows a bottom sheet of profile options inflated from sheetmenu_profile_options. Its
 * report button gets a ReportClickListener, which holds this listener (to reach the fragment) and
 * the sheet so it can dismiss the sheet.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

class ProfileOptionsClickListener(val fragment: ProfileFragment): View.OnClickListener {

    override fun onClick(view: View?) {
        // If fragment.context is null, the click does nothing.
        fragment.context?.run {
            val sheetDialog = BottomSheetDialog(this)
            val sheetView = fragment.layoutInflater.inflate(R.layout.sheetmenu_profile_options, null)

            sheetDialog.setContentView(sheetView)
            sheetDialog.show()

            // The button is looked up in the sheet's own view, not in the fragment's layout.
            sheetView.findViewById<Button>(ViewIds.reportButton).setOnClickListener(
                    ReportClickListener(this@ProfileOptionsClickListener, sheetDialog)
            )
        }
    }

}
