/*
 * Routes a click on the six-month plan button to UpgradeDialog.purchaseBiannually.
 */
package com.raltario.Salam.Fragments.dialog

import android.view.View

class BiannuallyClickListener(private val upgradeDialog: UpgradeDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        upgradeDialog.purchaseBiannually()
    }
}
