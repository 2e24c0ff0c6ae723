/*
 * Sets the continue button's enabled state on every text change from isNullOrBlank, so "  "
 * disables it and " a" enables it. The other two callbacks are required by TextWatcher and do
 * nothing.
 */
package com.raltario.Salam.Fragments.Auth

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.raltario.Salam.ViewIds

/**
 * Continue is enabled only while the name field holds something other than blanks. Text set while
 * the view is not yet attached leaves the button to the fragment.
 */
class NameEntryTextWatcher internal constructor(internal val fragment: NameEntryFragment) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        fragment.view?.findViewById<Button>(ViewIds.continueButton)?.isEnabled = !s.isNullOrBlank()
    }

    override fun afterTextChanged(s: Editable?): Unit = run { }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int): Unit = run { }
}
