/*
 * Routes a click on the annual plan button to UpgradeDialog.purchaseAnnually.
 */
package com.raltario.Salam.Fragments.dialog

import android.view.View

class AnnuallyClickListener(private val upgradeDialog: UpgradeDialog): View.OnClickListener {

    override fun onClick(view: View?) {
        upgradeDialog.purchaseAnnually()
    }
}
