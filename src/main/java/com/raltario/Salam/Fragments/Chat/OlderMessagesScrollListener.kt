/*
 * Loads older chat messages when a scroll state change finds one of the first five rows, positions
 * 0 to 4, visible.
 */
package com.raltario.Salam.Fragments.Chat

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class OlderMessagesScrollListener(val fragment : ChatFragment) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // A layout manager that is not linear makes this cast throw.
        if ((ChatFragment.getMessagesLayoutManager(fragment) as LinearLayoutManager).findFirstVisibleItemPosition() <= 4) {
            fragment.chat?.loadOlderMessages()
        }
    }
}
