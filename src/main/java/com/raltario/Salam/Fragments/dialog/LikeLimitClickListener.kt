/*
 * Forwards a click on the like-limit upgrade button to onUpgradeClick.
 */
package com.raltario.Salam.Fragments.dialog

import android.view.View

class LikeLimitClickListener(private val dialog: LikeLimitDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.onUpgradeClick()
    }
}
