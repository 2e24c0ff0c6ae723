/*
 * Logs a failed image deletion under the DropletDebug tag and otherwise ignores it.
 */
package com.raltario.Salam.Fragments.Profile

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal object DeleteImageFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.d("DropletDebug", "Error deleting image: ${e.message}")
    }
}
