/*
 * Turns a long press on the chat list into the fragment's options sheet for the chat at that
 * position, read from the chat list for the adapter's userId.
 */
package com.raltario.Salam.Fragments.Chat

import android.view.View
import com.alvovia.dropletsdk.Services.ChatService
import com.raltario.Salam.callbacks.ChatItemActionCallback

class ChatListItemLongClickListener(private val listFragment: ChatsFragment) : ChatItemActionCallback {

    override fun onItemLongClick(v: View, position: Int) {
        // getOrNull ignores a position outside the current list instead of throwing.
        ChatService.getChats(listFragment.chatsAdapter.userId).getOrNull(position)?.let { chat ->
            listFragment.showChatOptions(chat)
        }
    }
}
