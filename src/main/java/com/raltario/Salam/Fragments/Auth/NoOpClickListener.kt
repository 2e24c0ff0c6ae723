/*
 * Shared click listener whose onClick does nothing.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View): Unit = run { }
}
