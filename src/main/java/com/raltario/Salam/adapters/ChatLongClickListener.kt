/*
 * Passes a long press on a chat row to the adapter's callback, with the position read at press
 * time, and consumes the press.
 */
package com.raltario.Salam.adapters

import android.view.View

internal class ChatLongClickListener(
    private val adapter: ChatAdapter,
    private val holder: ChatAdapter.ChatViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        adapter.longClickListener.onItemLongClick(holder.rootView, holder.adapterPosition)
        return true
    }
}
