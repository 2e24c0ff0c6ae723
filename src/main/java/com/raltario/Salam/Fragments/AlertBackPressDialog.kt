package com.raltario.Salam.Fragments

import android.app.Dialog
import android.content.Context

class AlertBackPressDialog(
    private val f: AlertDialogFragment2,
    context: Context?,
    theme: Int
) : Dialog(context, theme) {
    /**
     * Never calls super; when f.G() is null the back press does nothing.
     */
    override fun onBackPressed() {
        f.G()?.let {
            f.animateAlert(it, false)
        }
    }
}
