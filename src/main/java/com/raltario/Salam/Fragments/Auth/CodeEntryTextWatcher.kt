/*
 * Rewrites the code field on every edit so it shows at most six entered characters, padded with
 * dashes to six, with the cursor after the last entered one. It then submits the code once six are
 * present, or disables the continue button otherwise.
 */
package com.raltario.Salam.Fragments.Auth

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.raltario.Salam.UI.CodeEntryEditText
import com.raltario.Salam.ViewIds
import java.util.Collections

class CodeEntryTextWatcher(
    fragment: CodeEntryFragment): TextWatcher {

    private val fragment = fragment

    override fun afterTextChanged(s: Editable?) { }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val source = s.toString()
            .replace(" ", "")
            .replace("-", "")
        // Typing "12 3" strips to "123", so number is 3 and padding is "---", and the field
        // becomes "123---" with the cursor at 3. Characters past the sixth are dropped.
        val number = Math.min(source.length, 6)
        val availableCharacterCount = source.substring(0, number)
        val padding = TextUtils.join("", Collections.nCopies(6 - number, "-"))

        // Remove listener while changing code entry field
        fragment.view!!
            .findViewById<CodeEntryEditText>(ViewIds.codeEntryField).removeTextChangedListener(this)

        fragment.view!!
            .findViewById<CodeEntryEditText>(ViewIds.codeEntryField).setText(availableCharacterCount + padding)

        fragment.view!!
            .findViewById<CodeEntryEditText>(ViewIds.codeEntryField).setSelection(number)

        // Reattaching only after setText and setSelection stops this rewrite from firing
        // onTextChanged again and recursing.
        fragment.view!!
            .findViewById<CodeEntryEditText>(ViewIds.codeEntryField).addTextChangedListener(this)

        if(number == 6) { fragment.submitCode() }
        else { fragment.disableContinueButton() }
    }

}
