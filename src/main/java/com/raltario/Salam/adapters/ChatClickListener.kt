package com.raltario.Salam.adapters

import android.view.View

internal class ChatClickListener(
    private val adapter: ChatAdapter,
    private val holder: ChatAdapter.ChatViewHolder
) : View.OnClickListener {

    /**
     * holder.adapterPosition is read at tap time, not when the listener is created.
     */
    override fun onClick(v: View) {
        adapter.clickListener.onItemClick(holder.rootView, holder.adapterPosition)
    }
}
