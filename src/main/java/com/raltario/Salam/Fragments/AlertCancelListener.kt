/*
 * Cancel-button tap handler: calls animateAlert with false, then passes the target request code to
 * onItemSelected when the target fragment is an ItemSelectionListener.
 */
package com.raltario.Salam.Fragments

import android.view.View

internal class AlertCancelListener(private val alertFragment: AlertDialogFragment, private val view: View) : View.OnClickListener {
  override fun onClick(v: View?) {
    this.alertFragment.animateAlert(this.view, false)
    if (this.alertFragment.targetFragment is ItemSelectionListener) {
      (this.alertFragment.targetFragment as ItemSelectionListener).onItemSelected(this.alertFragment.targetRequestCode)
    }
  }
}
