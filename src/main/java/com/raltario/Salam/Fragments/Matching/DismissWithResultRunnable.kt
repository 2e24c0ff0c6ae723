package com.raltario.Salam.Fragments.Matching

import android.app.Activity
import android.content.Intent

import com.alvovia.dropletsdk.Services.ChatService

/**
 * Runs as the end action of the main view fade. After the entrance (isShowing true) it does
 * nothing.
 */
class DismissWithResultRunnable(val fragment: NewMatchDialogFragment, val isShowing: Boolean, val withResult: Boolean): Runnable {
    override fun run() {
        // Only act once the content has animated out
        if (!isShowing) {
            // Get the chat id
            val chatId = fragment.opponent?.let { ChatService.getChatFor(it.uid)?.chatId }

            // If we want to send back the result
            if (withResult && chatId != null) {
                // Make the intent
                val data = Intent()

                // Add the chat id extra
                data.putExtra("chatId", chatId)

                // Pass the data to the target fragment
                fragment.targetFragment?.onActivityResult(NewMatchDialogFragment.requestCode, Activity.RESULT_OK, data)
            }

            // Dismiss the dialog
            fragment.dismiss()
        }
    }
}
