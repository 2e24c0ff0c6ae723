/*
 * Signs in through Sdk.signInAs with chats prepared in the database, then drives ChatService and
 * checks both its lists and the nodes it writes. A ChatServiceListener records each event as a
 * string in log, so a step's effect is read from the last entry. The first test covers loading,
 * paging, receiving and sending, read marks, unmatching and reporting. The second covers chats
 * removed in two ways, a match arriving while signed in, the report counter, and a new account
 * hearing nothing of the previous one's chats.
 */
package com.raltario.Salam.sdk

import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Model.Message
import com.alvovia.dropletsdk.Model.User
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.ChatServiceListener
import com.firebase.geofire.GeoLocation
import com.google.firebase.database.ServerValue
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.TestData.putUser
import com.raltario.Salam.TestData.read
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Chats: the lists, messages both ways, paging, read marks, unmatch and reports. */
@RunWith(RobolectricTestRunner::class)
class ChatsTest {
    /**
     * Shared by the recorder and the asserts; only deletions, new messages, loads, older pages and
     * matches are recorded.
     */
    private val log = mutableListOf<String>()
    private val recorder = object : ChatServiceListener {
        override fun chatUpdated(chat: Chat, deleted: Boolean) { if (deleted) log += "deleted ${chat.chatId}" }
        override fun chatsDidLoad() { log += "loaded" }
        override fun chatDidReceiveMessage(chat: Chat, message: Message, isNew: Boolean) { if (isNew) log += "new ${message.text}" }
        override fun chatDidLoadOlderMessages(chat: Chat, count: Int) { log += "older $count" }
        override fun didReceiveNewMatch(user: User) { log += "match ${user.uid}" }
    }

    /** A chat as the server makes it on a match, with messages as the other's device sends them (stamped with its own time). */
    private fun chat(id: String, me: String, other: String, texts: List<String> = emptyList()) {
        putUser(other, other, 2, 1)
        for (text in texts) db("messages/$id").push().setValue(Message(id, other, other, me, text).toHashMap(false))
        // occupants holds each side's unread count: the owner starts with one per message, the
        // other with none.
        db("chats/$id").setValue(mapOf("updated_at" to ServerValue.TIMESTAMP, "occupants" to mapOf(me to texts.size, other to 0),
            "last_message_text" to texts.lastOrNull()))
        // The user_chats entry is what puts the chat on this user's list.
        db("user_chats/$me/$id").setValue(true)
    }

    @Test
    fun chatsLoadAndMessagesGoBothWays() {
        ChatService.addListener(recorder)
        val me = Sdk.signInAs("fb-chats", "Omar", 1, 2) { uid ->
            chat("c-1", uid, "c-bea", (1..20).map { "m$it" })
            chat("c-2", uid, "c-cara")
        }
        val uid = me.uid
        assertTrue("loaded" in log && ChatService.haveLoadedChats())
        val chat = ChatService.getChatById("c-1")!!
        // getChats lists the chat that has messages and getMatches the one without any. Here
        // getMatches is filtered by text that c-cara's name contains.
        assertEquals(listOf("c-1"), ChatService.getChats(null).map { it.chatId })
        assertEquals(listOf("c-2"), ChatService.getMatches("car").map { it.chatId })
        assertEquals("c-bea", chat.opponent.name)
        // Only the newest 15 of the 20 messages load at first.
        assertEquals(15, chat.getMessages().size)
        assertEquals("m20", chat.lastMessage?.text)
        assertTrue(ChatService.haveUnreadMessages())

        // The remaining 5 arrive as one older page, after which m1 is the first message.
        chat.loadOlderMessages()
        idle()
        assertEquals("older 5", log.last())
        assertEquals("m1", chat.getMessages().first().text)
        db("messages/c-1/" + chat.getMessages().first().messageId).removeValue() // the page was read once, not listened to
        idle()
        assertEquals("older 5", log.last())

        db("messages/c-1").push().setValue(Message("c-1", "c-bea", "c-bea", uid, "Salam").toHashMap(true))
        idle()
        assertEquals("new Salam", log.last())

        chat.send(Message("c-1", uid, me.name, "c-bea", "Hello"))
        chat.sendLocation(GeoLocation(51.0, 0.0)) // sent before the chat's update arrives
        idle()
        // Both messages count as unread for her, even though the second was sent before the chat's
        // update for the first came back.
        assertEquals(2L, read("chats/c-1/occupants/c-bea")) // unread for her: both messages
        assertEquals("CHAT_LAST_MESSAGE_LOCATION_ATTACHMENT", read("chats/c-1/last_message_text"))
        assertEquals(GeoLocation(51.0, 0.0), chat.lastMessage?.location)

        chat.markAllMessagesRead()
        idle()
        assertFalse(ChatService.haveUnreadMessages())

        var answered = false
        // unmatch answers through its callback, and the listener reports the chat as deleted.
        ChatService.unmatch(ChatService.getChatById("c-2")!!) { answered = true }
        idle()
        assertTrue(answered && "deleted c-2" in log)
        assertNull(ChatService.getChatById("c-2"))

        ChatService.reportUser(chat.opponent, "spam", "sends links") {}
        idle()
        // Each report is pushed under reports/<reported uid>, so one report leaves a single entry.
        val report = (read("reports/c-bea") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(listOf(uid, "c-1", "spam"), listOf(report["from"], report["chat"], report["reason"]))
        assertTrue(read("reports_summary/c-bea/last_reported") is Long)
        assertEquals(1L, read("reports_summary/c-bea/report_count"))
    }

    @Test
    fun deletedChatsNewMatchesAndReportCount() {
        ChatService.addListener(recorder)
        val me = Sdk.signInAs("fb-chats2", "Omar", 1, 2) { uid ->
            db("user_chats/$uid/d-late").setValue(true) // its chat node comes later
            chat("d-1", uid, "d-ann")
            chat("d-2", uid, "d-bel")
            chat("d-gone", uid, "d-cat")
            db("chats/d-gone/deleted").setValue(true)
        }
        // d-gone is left out because of its deleted flag, and d-late because it has no chat node.
        assertEquals(setOf("d-1", "d-2"), ChatService.getMatches(null).map { it.chatId }.toSet())

        db("chats/d-1/deleted").setValue(true) // she unmatched
        db("user_chats/${me.uid}/d-2").removeValue() // the server took the chat away
        idle()
        // A deleted flag on the chat and a removed user_chats entry both reach the listener as
        // deletions.
        assertTrue("deleted d-1" in log && "deleted d-2" in log)
        assertTrue(ChatService.getMatches(null).isEmpty())

        chat("d-3", me.uid, "d-dee") // a match made while signed in
        idle()
        assertEquals("match d-dee", log.last())
        assertEquals(listOf("d-3"), ChatService.getMatches(null).map { it.chatId })

        // The summary count rises per report from whatever is stored: 4 plus two reports gives 6.
        db("reports_summary/d-dee/report_count").setValue(4)
        val dee = ChatService.getChatById("d-3")!!.opponent
        ChatService.reportUser(dee, "fake", "", null)
        ChatService.reportUser(dee, "rude", "", null)
        idle()
        assertEquals(6L, read("reports_summary/d-dee/report_count"))
        assertEquals(2, (read("reports/d-dee") as Map<*, *>).size)

        // Another account signs in on this phone: nothing of Omar's chats reaches it.
        Sdk.signInAs("fb-chats3", "Eve", 2, 1)
        // Only this new listener is checked. signInAs has also wiped the database, so the writes
        // below concern the old uid alone.
        val updated = mutableListOf<String>()
        ChatService.addListener(object : ChatServiceListener {
            override fun chatUpdated(chat: Chat, deleted: Boolean) { updated += chat.chatId }
        })
        // A chat is added under the old uid's user_chats and a message is sent to an old chat;
        // neither may reach ChatService now.
        chat("d-late", me.uid, "d-dan")
        db("messages/d-3").push().setValue(Message("d-3", "d-dee", "d-dee", me.uid, "Salam").toHashMap(true))
        idle()
        assertNull(ChatService.getChatById("d-late"))
        assertTrue(updated.isEmpty())
    }
}
