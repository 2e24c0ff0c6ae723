package com.raltario.Salam.adapters

import android.view.View

internal class MatchClickListener(
    private val adapter: MatchAdapter,
    private val holder: MatchAdapter.MatchViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        // holder.adapterPosition is read at tap time. Placeholder cells never get this listener.
        adapter.clickListener.onItemClick(holder.rootView, holder.adapterPosition)
    }
}
