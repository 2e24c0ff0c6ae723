/*
 * Shows the entered code with a space between characters and keeps the unspaced text in
 * originalText, which unspacedText returns. setText stores the raw text and displays its spaced
 * version. setSelection maps an unspaced index onto the spaced display.
 */
package com.raltario.Salam.UI

import android.content.Context
import com.google.android.material.textfield.TextInputEditText
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ScaleXSpan
import android.util.AttributeSet

class CodeEntryEditText : TextInputEditText {

    private var originalText = SpannableStringBuilder("")
    private var letterScale = 1f

    val unspacedText: Editable
        get() = originalText

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    /**
     * Each character except the last is followed by a space carrying ScaleXSpan(letterScale), so
     * the gap width can be scaled. For example, "123" becomes "1 2 3" with spans on indexes 1 and
     * 3. Null or empty input gives an empty builder.
     */
    fun spaceOut(sequence: CharSequence?): SpannableStringBuilder {
        val spacedOut = SpannableStringBuilder()
        sequence?.let {

            val length = sequence.count()

            var currentPos = -1
            for (idx in 0 until (length-1)) {
                val c = sequence[idx]
                spacedOut.append(c)
                spacedOut.append(" ")
                currentPos += 2
                spacedOut.setSpan(ScaleXSpan(letterScale), currentPos, currentPos+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (length != 0) {
                spacedOut.append(sequence[length-1])
            }
        }
        return spacedOut
    }


    /**
     * Whatever the user selects, the cursor is moved to just after the last character, counting
     * originalText without spaces or hyphens.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {

        val unspacedStartSelection = originalText.toString().replace(" ", "").replace("-", "").count()
        setSelection(unspacedStartSelection)


    }

    override fun setSelection(index: Int) {
        // Unspaced index i maps to 2i-1, just after the i-th character, and is clamped between 0
        // and the spaced length. With "123" shown as "1 2 3", index 2 gives 3 and index 0 gives 0.
        val spacedOutStartSelection = Math.min(Math.max(index * 2 - 1, 0), Math.max(originalText.count() * 2 - 1, 0))
        super.setSelection(spacedOutStartSelection)
    }

    /**
     * The type argument is ignored: the spaced text is always set as SPANNABLE so its spans are
     * kept, and a null text is stored as empty.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        originalText = SpannableStringBuilder(text)

        text?.let {
            val spaceText = spaceOut(it)
            super.setText(spaceText, BufferType.SPANNABLE)
        } ?: run {
            val spaceText = spaceOut("")
            super.setText(spaceText, BufferType.SPANNABLE)
        }
    }

    /**
     * A text the layout gives was set before this class's properties were initialised, which then
     * emptied originalText, so it is set again to be stored unspaced and spaced at letterScale.
     */
    fun initAttributes(context: Context, attrs: AttributeSet) {
        // Only android:text is read, at index 0, and recycle releases the TypedArray once it has
        // been read.
        val attributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        attributes.getText(0)?.let { setText(it) }
        attributes.recycle()
    }
}
