package com.raltario.Salam.Fragments.Chat

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

class OlderMessagesScrollListener(val fragment : ChatFragment) : RecyclerView.OnScrollListener() {

    /**
     * Runs on each scroll state change, not on each scrolled pixel. messagesLayoutManager must be
     * a LinearLayoutManager or the cast throws.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if ((fragment.messagesLayoutManager as LinearLayoutManager).F() <= 4) {
            // No chat loaded means nothing is requested.
            fragment.chat?.loadOlderMessages()
        }
    }
}
