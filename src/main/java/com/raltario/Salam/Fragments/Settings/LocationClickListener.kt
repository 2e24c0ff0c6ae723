package com.raltario.Salam.Fragments.Settings

import androidx.recyclerview.widget.RecyclerView
import android.view.View

class LocationClickListener(
        private val adapter: LocationListAdapter,
        private val holder: RecyclerView.ViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {
        // adapterPosition is read when the click happens, not when the listener is built.
        adapter.listener.onItemClick(holder.itemView, holder.adapterPosition)
    }
}
