/*
 * Closes the upgrade fragment's dialog on click; a null dialog does nothing.
 */
package com.raltario.Salam.Fragments.dialog

import android.view.View

class DismissClickListener(private val upgradeDialog: UpgradeDialog): View.OnClickListener {

    override fun onClick(view: View?) {
        upgradeDialog.dialog?.dismiss()
    }
}
