/*
 * Implemented by whoever handles long presses on chat rows; the position lets it find the pressed
 * item in its adapter's data.
 */
package com.raltario.Salam.callbacks

import android.view.View

/**
 * A long press on a chat row: the row's root view and its adapter position.
 */
interface ChatItemActionCallback {
    fun onItemLongClick(v: View, position: Int)
}
