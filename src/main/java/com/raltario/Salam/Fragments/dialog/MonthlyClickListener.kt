/*
 * Routes a click on the monthly plan button to UpgradeDialog.purchaseMonthly.
 */
package com.raltario.Salam.Fragments.dialog

import android.view.View

class MonthlyClickListener(private val upgradeDialog: UpgradeDialog): View.OnClickListener {

    override fun onClick(view: View?) {
        upgradeDialog.purchaseMonthly()
    }
}
