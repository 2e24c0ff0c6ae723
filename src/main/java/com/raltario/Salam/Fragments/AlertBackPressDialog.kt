package com.raltario.Salam.Fragments

import android.app.Dialog
import android.content.Context

class AlertBackPressDialog(
    private val fragment: BaseAlertDialogFragment,
    context: Context?,
    theme: Int
) : Dialog(context, theme) {
    /**
     * Never calls super; when fragment.view is null the back press does nothing.
     */
    override fun onBackPressed() {
        fragment.view?.let {
            fragment.animateAlert(it, false)
        }
    }
}
