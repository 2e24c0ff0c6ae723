/*
 * Forwards a click on the super-like-limit upgrade button to onUpgradeClick.
 */
package com.raltario.Salam.Fragments.dialog

import android.view.View

class SuperLikeLimitClickListener(private val superLikeDialog: SuperLikeLimitDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        superLikeDialog.onUpgradeClick()
    }
}
