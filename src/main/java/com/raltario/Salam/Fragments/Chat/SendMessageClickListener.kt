/*
 * Sends the typed text from the signed-in user to the current chat's opponent, clearing the field
 * first.
 */
package com.raltario.Salam.Fragments.Chat

import android.view.View
import android.widget.EditText
import com.alvovia.dropletsdk.Model.Message
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.ViewIds

internal class SendMessageClickListener(val fragment : ChatFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        val messageField = fragment.view!!.findViewById<EditText>(ViewIds.newMessageField)
        val text = messageField.text
        val user = AuthService.currentUser
        // Blank or whitespace-only text, or no signed-in user, sends nothing and leaves the field
        // as it is.
        if (text != null && !text.isBlank() && user != null) {
            val chat = fragment.chat
            if (chat != null) {
                val message = Message(chat.chatId, user.uid, user.name, chat.opponent.uid, text.toString())
                // The text was already copied into the message above, so clearing the field now
                // loses nothing.
                fragment.view!!.findViewById<EditText>(ViewIds.newMessageField).setText("")
                chat.send(message)
            }
        }
    }
}
