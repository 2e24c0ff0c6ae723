package com.raltario.Salam.Fragments

class AlertDismissRunnable(
        private val fragment: BaseAlertDialogFragment,
        private val animate: Boolean
) : Runnable {
    /**
     * Runs when the backdrop fade ends; only the closing direction (animate false) calls fragment.dismiss().
     */
    override fun run() {
        if (!animate) {
            fragment.dismiss()
        }
    }
}
