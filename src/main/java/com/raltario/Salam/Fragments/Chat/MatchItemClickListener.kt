/*
 * Opens the chat screen for a tapped match and passes its chatId in the bundle. A position past
 * the end of the match list throws, unlike getOrNull in the long-press handler, and a fragment
 * without a view skips navigation.
 */
package com.raltario.Salam.Fragments.Chat

import android.view.View
import androidx.navigation.Navigation
import com.alvovia.dropletsdk.Services.ChatService
import com.raltario.Salam.R
import com.raltario.Salam.callbacks.ChatItemClickCallback
import androidx.core.os.bundleOf

class MatchItemClickListener(private val chatsFragment: ChatsFragment): ChatItemClickCallback {
    override fun onItemClick(view: View, position: Int) {
        // The position indexes the match list filtered by the adapter's current userId, so both
        // must apply the same filter.
        val bundle = bundleOf("chatId" to ChatService.getMatches(chatsFragment.clicksAdapter.userId)[position].chatId)
        chatsFragment.view?.let { Navigation.findNavController(it) }?.navigate(R.id.toChatFragment, bundle)
    }
}
