/*
 * On a tap, passes the code field's unspacedText to the fragment's verifyCode; the fragment's view
 * must exist or the !! throws.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import com.raltario.Salam.UI.CodeEntryEditText
import com.raltario.Salam.ViewIds

internal class CodeSubmitListener(fragment: CodeEntryFragment): View.OnClickListener {
    private val fragment = fragment

    override fun onClick(v: View?) {
        val field = fragment.view!!
            .findViewById<CodeEntryEditText>(ViewIds.codeEntryField)
        fragment.verifyCode(field.unspacedText.toString())
    }

}
