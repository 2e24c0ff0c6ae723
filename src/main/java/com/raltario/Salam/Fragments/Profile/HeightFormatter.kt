/*
 * Turns a picker position into centimetres as 60 + 2 × value, so position 55 shows 170 cm.
 */
package com.raltario.Salam.Fragments.Profile

import android.widget.NumberPicker
import com.raltario.Salam.Utils.DistanceFormatter

internal object HeightFormatter : NumberPicker.Formatter {
    override fun format(value: Int): String {
        return DistanceFormatter.formatCentimeters((60 + value*2).toLong())
    }
}
