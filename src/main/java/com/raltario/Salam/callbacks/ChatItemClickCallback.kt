/*
 * MessageAdapter takes one as listener; the position indexes the tapped item in the adapter's
 * data.
 */
package com.raltario.Salam.callbacks

import android.view.View

/**
 * A tap on a list cell: the cell's root view and its adapter position.
 */
interface ChatItemClickCallback {
    fun onItemClick(v: View, position: Int)
}
