/*
 * Reaches the fragment through the writer that created it, so that writer must still hold its
 * fragment when the database completion arrives. The snackbar messages are fixed English strings,
 * not resources.
 */
package com.raltario.Salam.Fragments.Auth

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

/**
 * Completion of the pending_verification write. Failure only shows a snackbar. Success shows one
 * and navigates to the pending screen. Snackbars are skipped when the view is gone, but navigation
 * still runs.
 */
class PendingVerificationWriteListener(
        private val writer: PendingVerificationWriter
): DatabaseReference.CompletionListener {

    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        if (error != null) {
            writer.fragment.view?.let {
                Snackbar.make(it, "Image Upload Failed", Snackbar.LENGTH_LONG).show()
            }
        } else {
            writer.fragment.view?.let {
                Snackbar.make(it, "Image Upload Complete", Snackbar.LENGTH_LONG).show()
            }

            // Runs only on success, after the snackbar has been queued on the view being left.
            writer.fragment.navigateToPending()
        }
    }

}
