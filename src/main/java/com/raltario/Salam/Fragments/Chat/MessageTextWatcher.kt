/*
 * Acts only after each edit is complete, leaving the choice of what the send and attachment
 * controls show to the fragment.
 */
package com.raltario.Salam.Fragments.Chat

import android.text.Editable
import android.text.TextWatcher

/**
 * Any change to the message field updates the send and attachment controls.
 */
internal class MessageTextWatcher(private val fragment: ChatFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.updateSendControls()
    }
}
