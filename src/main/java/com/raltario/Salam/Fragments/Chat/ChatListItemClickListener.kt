/*
 * Opens the chat for a tapped chats-list row by navigating to the chat screen with its id under
 * "chatId".
 */
package com.raltario.Salam.Fragments.Chat

import android.view.View
import androidx.navigation.findNavController
import com.alvovia.dropletsdk.Services.ChatService
import com.raltario.Salam.R
import com.raltario.Salam.callbacks.ChatItemClickCallback
import androidx.core.os.bundleOf

class ChatListItemClickListener(private val listFragment: ChatsFragment) : ChatItemClickCallback {

    override fun onItemClick(v: View, position: Int) {
        // The position indexes ChatService's chat list for the adapter's user, so the rows must
        // keep that list's order.
        val chat = ChatService.getChats(listFragment.chatsAdapter.userId)[position]
        val args = bundleOf("chatId" to chat.chatId)
        listFragment.view?.findNavController()?.navigate(R.id.toChatFragment, args)
    }
}
