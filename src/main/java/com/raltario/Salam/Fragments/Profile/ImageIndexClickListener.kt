/*
 * Parses the clicked view's tag as a slot number and passes it to the fragment; tags that are not
 * numeric Strings are ignored.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View

internal class ImageIndexClickListener(private val fragment: EditProfileFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val index: Int? = (v.tag as? String)?.toIntOrNull()

        index?.let {
            fragment.onImageSlotClicked(index)
        }
    }
}
