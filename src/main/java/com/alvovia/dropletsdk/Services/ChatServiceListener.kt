/*
 * Declares the chat event callbacks, each carrying the affected chat, message or user along with
 * the deleted flag, the isNew flag or the count of older messages loaded.
 */
package com.alvovia.dropletsdk.Services

import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Model.Message
import com.alvovia.dropletsdk.Model.User

/**
 * Every method has an empty default, so implementers override only the events they handle.
 */
interface ChatServiceListener {
    fun chatUpdated(chat: Chat, deleted: Boolean) {}
    fun chatsDidLoad() {}
    fun chatDidReceiveMessage(chat: Chat, message: Message, isNew: Boolean) {}
    fun chatDidLoadOlderMessages(chat: Chat, count: Int) {}
    fun didReceiveNewMatch(user: User) {}
}
