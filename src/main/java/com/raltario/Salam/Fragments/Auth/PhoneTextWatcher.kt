/*
 * Text watcher for PhoneEntryFragment that keeps continue enabled only while the text holds at
 * least one character.
 */
package com.raltario.Salam.Fragments.Auth

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.raltario.Salam.ViewIds

class PhoneTextWatcher internal constructor(internal val fragment: PhoneEntryFragment) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Example: deleting the last digit gives length 0 and disables continue; a null sequence
        // also disables it.
        val count = s?.length
        fragment.view!!.findViewById<Button>(ViewIds.continueButton).isEnabled = count != null && count != 0
    }

    override fun afterTextChanged(s: Editable?): Unit = run { }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int): Unit = fragment.run { }
}
