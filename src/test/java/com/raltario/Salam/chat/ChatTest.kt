/*
 * Opens a chat seeded with twenty incoming messages and checks paging, read marking and the
 * offline state. The chat first shows the newest fifteen messages, and scrolling to the top loads
 * the remaining five. A message that arrives while the chat is open is appended, and the signed-in
 * user's unread count goes back to zero. The database stays offline throughout, so the connecting
 * banner shows and sending is disabled.
 */
package com.raltario.Salam.chat

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raltario.Salam.R
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.TestData.putUser
import com.raltario.Salam.TestData.read
import com.raltario.Salam.chat.ChatStart.click
import com.raltario.Salam.chat.ChatStart.putChat
import com.raltario.Salam.chat.ChatStart.putMessage
import com.raltario.Salam.chat.ChatStart.row
import com.raltario.Salam.chat.ChatStart.screen
import com.raltario.Salam.chat.ChatStart.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Open a chat: its messages, older ones on scroll, marked read, the connection banner. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @Test
    fun chatShowsMessagesLoadsOlderOnScrollAndMarksRead() {
        // me is set inside the start block, which runs before start returns, so later lines can
        // use the signed-in user's id.
        var me = ""
        val activity = ChatStart.start { uid ->
            me = uid
            putUser("omar", "Omar", 1, 2)
            // Pushes m1 to m20 in order, so m20 is the newest.
            for (i in 1..20) putMessage("c-omar", "omar", uid, "m$i")
            putChat("c-omar", uid, "omar", lastText = "m20", unread = 20)
        }
        click(row(activity.findViewById(R.id.chatsRecyclerView), 0))
        val chat = screen(activity).requireView()
        val messages = chat.findViewById<RecyclerView>(R.id.chatRecyclerView)
        assertEquals("Omar", text(chat, R.id.chatNameLabel))
        // Fifteen of twenty: positions 0 to 14 hold m6 to m20, since 20 - 15 + 1 = 6.
        assertEquals(15, messages.adapter!!.itemCount) // the latest page
        assertEquals("m20", text(row(messages, 14), R.id.incomingTextMessageLabel))
        // Opening the chat brings the signed-in user's count down from 20 to 0.
        assertEquals(0L, read("chats/c-omar/occupants/$me"))
        // the licence is not activated, so the database stays offline: banner on, sending off
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.connectingBanner).visibility)
        assertFalse(chat.findViewById<View>(R.id.sendButton).isEnabled)

        messages.smoothScrollToPosition(0)
        // The smooth scroll runs on the looper's clock; two seconds of it let the scroll end and
        // the older page load, giving 15 + 5 = 20 rows with m1 at the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(20, messages.adapter!!.itemCount)
        assertEquals("m1", text(row(messages, 0), R.id.incomingTextMessageLabel))

        putMessage("c-omar", "omar", me, "Are you there?")
        db("chats/c-omar/occupants/$me").setValue(1) // the sender's app counts it unread
        idle()
        // The new message lands at position 20, just after the twenty rows already loaded.
        assertEquals("Are you there?", text(row(messages, 20), R.id.incomingTextMessageLabel))
        // With the chat open, the count of 1 set above is taken back to 0.
        assertEquals(0L, read("chats/c-omar/occupants/$me"))
    }
}
