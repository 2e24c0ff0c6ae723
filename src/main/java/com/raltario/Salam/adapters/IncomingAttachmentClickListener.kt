package com.raltario.Salam.adapters

import android.view.View
import com.alvovia.dropletsdk.Model.Message

class IncomingAttachmentClickListener(private val holder: MessageAdapter.IncomingAttachmentHolder, private val adapter: MessageAdapter, private val message: Message):View.OnClickListener {

    override fun onClick(view: View?) {

        // Passes the holder's root view, not the clicked view argument, with holder.adapterPosition to the
        // adapter's listener.
        adapter.listener.onItemClick(holder.view, holder.adapterPosition)

    }
}
