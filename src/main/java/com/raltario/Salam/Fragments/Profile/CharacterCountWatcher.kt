/*
 * Shows in a label how many characters remain of the fragment's maxAboutLength, recomputed on each
 * text change; the other two callbacks do nothing.
 */
package com.raltario.Salam.Fragments.Profile

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.raltario.Salam.ViewIds

class CharacterCountWatcher internal constructor(private val fragment: EditProfileFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        fragment.view?.apply {
            val characterCountLabel: TextView? = findViewById(ViewIds.characterCountLabel)
            characterCountLabel?.let {
                // Null text counts as zero; with a limit of 300 and 120 characters typed, the
                // label reads 180, and it goes negative past the limit.
                val charactersLeft = fragment.maxAboutLength - (s?.length ?: 0)
                characterCountLabel.text = charactersLeft.toString()
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
