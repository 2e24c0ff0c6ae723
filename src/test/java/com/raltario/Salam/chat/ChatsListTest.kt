/*
 * Checks the chats screen's two lists and its search. A chat with a last message is listed under
 * chats, while chats without one appear as matches. The search query filters both lists by name,
 * ignoring case. A picture check waits for one match's image to load, then confirms that a match
 * without images shows none. The last step opens a match and finds its chat empty.
 */
package com.raltario.Salam.chat

import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.raltario.Salam.R
import com.raltario.Salam.TestData.putUser
import com.raltario.Salam.chat.ChatStart.click
import com.raltario.Salam.chat.ChatStart.putChat
import com.raltario.Salam.chat.ChatStart.row
import com.raltario.Salam.chat.ChatStart.screen
import com.raltario.Salam.chat.ChatStart.text
import com.raltario.Salam.profile.ProfileStart
import com.raltario.Salam.sdk.Sdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chats list and the matches row, search by name, the unread indicators. */
@RunWith(RobolectricTestRunner::class)
class ChatsListTest {
    @Test
    fun chatsAndMatchesShowAndSearchFiltersThem() {
        val activity = ChatStart.start { me ->
            putUser("omar", "Omar", 1, 2); putUser("yusuf", "Yusuf", 1, 2); putUser("zaid", "Zaid", 1, 2, images = emptyList())
            ProfileStart.putImage("users/yusuf/0.jpg")
            putChat("c-omar", me, "omar", lastText = "Salam", unread = 2)
            putChat("c-yusuf", me, "yusuf")
            putChat("c-zaid", me, "zaid")
        }
        val chats = activity.findViewById<RecyclerView>(R.id.chatsRecyclerView)
        val matches = activity.findViewById<RecyclerView>(R.id.clicksRecyclerView)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.chatsLoadingView).visibility)
        // One row out of three chats: only c-omar has a last message.
        assertEquals(1, chats.adapter!!.itemCount)
        val omar = row(chats, 0)
        assertEquals(listOf("Omar", "Salam"), listOf(text(omar, R.id.chatNameLabel), text(omar, R.id.messageLabel)))
        // unread = 2 lights both the row's indicator and the tab-wide one.
        assertEquals(View.VISIBLE, omar.findViewById<View>(R.id.chatCellUnreadIndicator).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.unreadIndicator).visibility)
        // The order of the matches is not fixed, so they are compared as a set.
        assertEquals(setOf("Yusuf", "Zaid"), (0..1).map { text(row(matches, it), R.id.textView) }.toSet())

        val search = activity.findViewById<SearchView>(R.id.searchView)
        search.setQuery("yus", false)
        // No chat name contains yus, so the chats list empties.
        assertEquals(0, chats.adapter!!.itemCount)
        assertEquals(listOf("Yusuf", ""), (0..1).map { text(row(matches, it), R.id.textView) })
        val picture = { row(matches, 0).findViewById<ImageView>(R.id.editProfileImageView2).drawable }
        // Images load asynchronously; waiting for the drawable makes the next check test its
        // removal rather than a load that has not finished.
        Sdk.idleUntil { picture() != null }
        search.setQuery("zai", false)
        assertNull(picture()) // Zaid has no picture: the cell drops Yusuf's
        // An upper-case submitted query still finds the chat, so matching ignores case.
        search.setQuery("OMAR", true)
        assertEquals("Omar", text(row(chats, 0), R.id.chatNameLabel))
        assertEquals("", text(row(matches, 0), R.id.textView))
        search.setQuery("", false)
        // Clearing the query brings back the one chat.
        assertEquals(1, chats.adapter!!.itemCount)

        // a match leads to its chat, still empty
        val yusuf = (0..1).map { row(matches, it) }.first { text(it, R.id.textView) == "Yusuf" }
        click(yusuf)
        val chat = screen(activity).requireView()
        assertEquals("Yusuf", text(chat, R.id.chatNameLabel))
        // The no-messages view shows because the match's chat has no messages.
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.noMessagesContainer).visibility)
    }
}
