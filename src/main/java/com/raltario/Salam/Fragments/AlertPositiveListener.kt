package com.raltario.Salam.Fragments

import android.view.View

internal class AlertPositiveListener(private val alertFragment: AlertDialogFragment, private val view: View) : View.OnClickListener {
  override fun onClick(v: View?) {
    this.alertFragment.animateAlert(this.view, false)
    if (this.alertFragment.E() is ItemSelectionListener) {
      (this.alertFragment.E() as ItemSelectionListener).onItemReselected(this.alertFragment.F())
    }
  }
}
