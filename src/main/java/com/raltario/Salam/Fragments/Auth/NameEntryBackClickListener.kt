/*
 * Sends any click to the fragment; the clicked view is never read.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View

/**
 * The back button does what hardware back does on this step: it logs out.
 */
internal class NameEntryBackClickListener(private val fragment: NameEntryFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.onBackPressed()
    }
}
