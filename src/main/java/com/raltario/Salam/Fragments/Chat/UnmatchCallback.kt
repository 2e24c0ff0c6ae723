/*
 * After an unmatch, reloads the chats and the empty panel, whether or not an error occurred.
 */
package com.raltario.Salam.Fragments.Chat

class UnmatchCallback(private val chatsFragment: ChatsFragment): (Error?) -> Unit {
    override fun invoke(error: Error?) {
        chatsFragment.chatsAdapter.reloadChats()
        chatsFragment.updateEmptyState()
    }
}
