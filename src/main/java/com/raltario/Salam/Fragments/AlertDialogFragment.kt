/*
 * Builds an alert view from five optional string arguments and wires its three buttons and a
 * pre-draw hook to handler objects. newInstance packs the strings into the arguments Bundle, and
 * onCreateView reads them back under the same keys, so renaming a key in one place means renaming
 * it in the other. Each handler holds this fragment and the root view and calls back into
 * animateAlert. Results reach the caller only through the target fragment and target request code.
 * Unless a target fragment implementing ItemSelectionListener is set, a tap only calls
 * animateAlert.
 */
package com.raltario.Salam.Fragments

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

class AlertDialogFragment : BaseAlertDialogFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)

    val view = inflater.inflate(R.layout.fragment_alert_dialog, container, false)

    // A missing argument, or no arguments at all, yields null here, and that null hides the
    // matching view below.
    val title = this.arguments?.getString("title")
    val message = this.arguments?.getString("message")
    val positiveTitle = this.arguments?.getString("positiveTitle")
    val destructiveTitle = this.arguments?.getString("destructiveTitle")
    val cancelTitle = this.arguments?.getString("cancelTitle")

    // Every label and button follows one rule: non-null text is set and the view shown, while null
    // hides it with GONE so it takes no layout space. For example, a null destructiveTitle leaves
    // only the other two buttons laid out.
    if (title != null) {
      val label = view.findViewById<TextView>(ViewIds.alertHeadingLabel)
      label.text = title
      label.visibility = View.VISIBLE
    } else {
      val label = view.findViewById<TextView>(ViewIds.alertHeadingLabel)
      label.visibility = View.GONE
    }

    if (message != null) {
      val label = view.findViewById<TextView>(ViewIds.alertMessageLabel)
      label.text = message
      label.visibility = View.VISIBLE
    } else {
      val label = view.findViewById<TextView>(ViewIds.alertMessageLabel)
      label.visibility = View.GONE
    }

    if (positiveTitle != null) {
      val button = view.findViewById<Button>(ViewIds.positiveButton)
      button.text = positiveTitle
      button.visibility = View.VISIBLE
    } else {
      val button = view.findViewById<Button>(ViewIds.positiveButton)
      button.visibility = View.GONE
    }

    // Handlers are attached whether or not the button is shown, and a GONE view receives no taps.
    val positiveListener = AlertPositiveListener(this, view)
    view.findViewById<Button>(ViewIds.positiveButton).setOnClickListener(positiveListener)

    if (destructiveTitle != null) {
      val button = view.findViewById<Button>(ViewIds.destructiveButton)
      button.text = destructiveTitle
      button.visibility = View.VISIBLE
    } else {
      val button = view.findViewById<Button>(ViewIds.destructiveButton)
      button.visibility = View.GONE
    }

    val destructiveListener = AlertDestructiveListener(this, view)
    view.findViewById<Button>(ViewIds.destructiveButton).setOnClickListener(destructiveListener)

    if (cancelTitle != null) {
      val button = view.findViewById<Button>(ViewIds.cancelButton)
      button.text = cancelTitle
      button.visibility = View.VISIBLE
    } else {
      val button = view.findViewById<Button>(ViewIds.cancelButton)
      button.visibility = View.GONE
    }

    val cancelListener = AlertCancelListener(this, view)
    view.findViewById<Button>(ViewIds.cancelButton).setOnClickListener(cancelListener)

    // The entrance call is set up only on a fresh creation with a dialog present. After a state
    // restore savedInstanceState is non-null, so recreation does not trigger animateAlert(true)
    // again.
    if (savedInstanceState == null && this.dialog != null) {
      val layout = view.findViewById<ConstraintLayout>(ViewIds.alertContainer)
      val alertTreeObserver = layout.viewTreeObserver

      // This is registered before the first layout pass, and the handler removes itself on its
      // first pre-draw, so the entrance call runs once, after the container has been measured.
      val preDrawListener = AlertPreDrawListener(this, view)
      alertTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object FACTORY {

    /**
     * title and message must be non-null here, while any of the three button titles may be null to
     * hide that button.
     */
    fun newInstance(
      title: String,
      message: String,
      positiveTitle: String?,
      destructiveTitle: String?,
      cancelTitle: String?
    ): AlertDialogFragment {
      val dialog = AlertDialogFragment()
      val args = Bundle()
      args.putString("title", title)
      args.putString("message", message)
      args.putString("positiveTitle", positiveTitle)
      args.putString("destructiveTitle", destructiveTitle)
      args.putString("cancelTitle", cancelTitle)
      dialog.arguments = args
      return dialog
    }

  }

}
