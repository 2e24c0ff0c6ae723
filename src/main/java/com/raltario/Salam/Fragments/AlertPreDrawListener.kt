/*
 * One-shot pre-draw hook: removes itself from the container's tree observer so it never fires
 * again, calls animateAlert with true, and returns true so the frame still draws.
 */
package com.raltario.Salam.Fragments

import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View
import android.view.ViewTreeObserver
import com.raltario.Salam.ViewIds

class AlertPreDrawListener(private val alertFragment: AlertDialogFragment, private val view: View) : ViewTreeObserver.OnPreDrawListener {
  override fun onPreDraw(): Boolean {
    val layout = this.view.findViewById<ConstraintLayout>(ViewIds.alertContainer)

    val alertTreeObserver = layout.viewTreeObserver
    alertTreeObserver.removeOnPreDrawListener(this)

    this.alertFragment.animateAlert(this.view, true)

    return true
  }
}
