/*
 * Puts the code field's cursor right after the entered characters whenever focus is gained or
 * lost. The characters are counted from the field text with spaces and dashes removed, capped at
 * six.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import com.raltario.Salam.UI.CodeEntryEditText
import com.raltario.Salam.ViewIds

class CodeEntryFocusListener(
    fragment: CodeEntryFragment): View.OnFocusChangeListener {

    private val fragment = fragment

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val raw = fragment.view!!
            .findViewById<CodeEntryEditText>(ViewIds.codeEntryField)
            .text.toString()
        val source = raw.replace(" ", "")
            .replace("-", "")
        // For "12----" the stripped text is "12", so the cursor lands at index 2.
        val number = Math.min(source.length, 6)

        // Keep the cursor right after the last entered digit
        fragment.view!!
            .findViewById<CodeEntryEditText>(ViewIds.codeEntryField)
            .setSelection(number)
    }
}
