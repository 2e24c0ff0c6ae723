package com.raltario.Salam.Fragments

class AlertDismissRunnable(
        private val f: AlertDialogFragment2,
        private val animate: Boolean
) : Runnable {
    /**
     * Runs when the backdrop fade ends; only the closing direction (animate false) calls f.dismiss().
     */
    override fun run() {
        if (!animate) {
            f.dismiss()
        }
    }
}
