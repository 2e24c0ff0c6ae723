/*
 * A themed dialog whose back press runs the fragment's animateEntry with false instead of
 * dismissing.
 */
package com.raltario.Salam.Fragments.Profile

import android.app.Dialog
import android.content.Context

class ProfileDialog(private val fragment: ProfileFragment, context: Context, themeResId: Int) : Dialog(context, themeResId) {

    override fun onBackPressed() {
        fragment.view?.let { fragment.animateEntry(it, false) }
    }

}
