package com.raltario.Salam.Fragments

import android.app.Dialog
import android.content.Context

class AlertBackPressDialog(
    private val f: AlertDialogFragment2,
    context: Context?,
    theme: Int
) : Dialog(context, theme) {
    /**
     * Never calls super; when f.view is null the back press does nothing.
     */
    override fun onBackPressed() {
        f.view?.let {
            f.animateAlert(it, false)
        }
    }
}
