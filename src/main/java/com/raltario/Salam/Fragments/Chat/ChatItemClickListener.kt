package com.raltario.Salam.Fragments.Chat

import android.view.View
import app.navigation.v
import com.alvovia.dropletsdk.Services.ChatService
import com.raltario.Salam.R
import com.raltario.Salam.fragments.ChatItemClickCallback
import org.jetbrains.anko.bundleOf

class ChatItemClickListener(private val chatsFragment: ChatsFragment): ChatItemClickCallback {
    override fun onItemClick(view: View, position: Int) {
        // The position indexes the match list filtered by the adapter's current userId, so both
        // must apply the same filter.
        val bundle = bundleOf("chatId" to ChatService.getMatches(chatsFragment.clicksAdapter.userId)[position].chatId)
        chatsFragment.view?.let { v.a(it) }?.a(R.id.toChatFragment, bundle)
    }
}
