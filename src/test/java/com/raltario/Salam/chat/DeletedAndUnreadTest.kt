/*
 * Checks how deleted chats and unread counts drive the chats screen. A chat flagged deleted before
 * launch is never listed, and one flagged deleted later drops off the list. Raising the signed-in
 * user's unread count lights both the row and tab indicators. The empty view appears only once the
 * last user_chats link is removed.
 */
package com.raltario.Salam.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raltario.Salam.R
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.TestData.putUser
import com.raltario.Salam.chat.ChatStart.click
import com.raltario.Salam.chat.ChatStart.dest
import com.raltario.Salam.chat.ChatStart.putChat
import com.raltario.Salam.chat.ChatStart.putMessage
import com.raltario.Salam.chat.ChatStart.row
import com.raltario.Salam.chat.ChatStart.screen
import com.raltario.Salam.chat.ChatStart.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules the chats screens rest on: deleted chats leave the lists, unread counting drives the indicators. */
@RunWith(RobolectricTestRunner::class)
class DeletedAndUnreadTest {
    /**
     * Reads the label with the given id from every row; row() scrolls each row into view first, so
     * lists taller than the screen still work.
     */
    private fun names(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map { text(row(list, it), id) }

    @Test
    fun deletedChatsLeaveTheListsAndUnreadFollowsTheCounts() {
        var me = ""
        val activity = ChatStart.start { uid ->
            me = uid
            putUser("omar", "Omar", 1, 2); putUser("yusuf", "Yusuf", 1, 2); putUser("zaid", "Zaid", 1, 2)
            putChat("c-omar", uid, "omar", lastText = "Salam")
            // c-zaid is flagged deleted before launch, so it never appears; c-yusuf has no last
            // message and so sits among the matches.
            putChat("c-zaid", uid, "zaid", lastText = "Bye"); db("chats/c-zaid/deleted").setValue(true)
            putChat("c-yusuf", uid, "yusuf")
        }
        val chats = activity.findViewById<RecyclerView>(R.id.chatsRecyclerView)
        val unread = { activity.findViewById<View>(R.id.unreadIndicator).visibility }
        assertEquals(listOf("Omar"), names(chats, R.id.chatNameLabel))
        // Every count is 0, so both indicators are hidden.
        assertEquals(View.GONE, unread())
        assertEquals(View.GONE, row(chats, 0).findViewById<View>(R.id.chatCellUnreadIndicator).visibility)

        // Writes the message and then sets the count to 1, as the sender's app would.
        putMessage("c-omar", "omar", me, "Are you there?"); db("chats/c-omar/occupants/$me").setValue(1)
        idle()
        assertEquals("Are you there?", text(row(chats, 0), R.id.messageLabel))
        assertEquals(View.VISIBLE, row(chats, 0).findViewById<View>(R.id.chatCellUnreadIndicator).visibility)
        assertEquals(View.VISIBLE, unread())

        // Omar unmatches while Amina is in Yusuf's chat: she stays there
        click(row(activity.findViewById(R.id.clicksRecyclerView), 0))
        db("chats/c-omar/deleted").setValue(true)
        idle()
        // Deleting another chat while this one is open does not navigate away.
        assertEquals(R.id.chatFragment, dest(activity))
        assertEquals("Yusuf", text(screen(activity).requireView(), R.id.chatNameLabel))
        click(screen(activity).requireView().findViewById(R.id.chatBackButton))
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.chatsRecyclerView).adapter!!.itemCount)
        assertEquals(View.GONE, unread())
        // The empty view stays hidden while the c-yusuf match remains.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noChatsOrMatchesView).visibility)
        db("user_chats/$me/c-yusuf").removeValue() // the server takes the last match away
        idle()
        // With the last user_chats link removed, both lists are empty and the empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noChatsOrMatchesView).visibility)
    }
}
