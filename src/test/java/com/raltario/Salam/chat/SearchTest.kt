/*
 * Checks name search on the chats list and that a row's actions apply to the chat shown in the
 * filtered list. Three chats with last messages are listed, one with a user that has no name. The
 * query filters by name, ignoring case, and the nameless user never matches. Unmatching from a
 * filtered row deletes only that row's chat, and tapping a filtered row opens the matching chat.
 */
package com.raltario.Salam.chat

import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.raltario.Salam.Fragments.Chat.ChatsFragment
import com.raltario.Salam.R
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.TestData.putUser
import com.raltario.Salam.TestData.read
import com.raltario.Salam.chat.ChatStart.click
import com.raltario.Salam.chat.ChatStart.putChat
import com.raltario.Salam.chat.ChatStart.row
import com.raltario.Salam.chat.ChatStart.screen
import com.raltario.Salam.chat.ChatStart.sheetButton
import com.raltario.Salam.chat.ChatStart.text
import com.raltario.Salam.profile.ProfileStart
import com.raltario.Salam.sdk.Sdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules the chats list rests on: search by name, and rows acting on the chat of the filtered list. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private fun names(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map { text(row(list, it), id) }

    @Test
    fun searchFiltersByNameAndRowsActOnTheFilteredChat() {
        val activity = ChatStart.start { me ->
            putUser("omar", "Omar", 1, 2); putUser("yusuf", "Yusuf", 1, 2, images = emptyList())
            ProfileStart.putImage("users/omar/0.jpg")
            // A user node with an image but no name field.
            db("users/nameless").setValue(mapOf("images" to listOf("users/nameless/0.jpg")))
            putChat("c-omar", me, "omar", lastText = "Salam")
            putChat("c-yusuf", me, "yusuf", lastText = "Hi")
            putChat("c-nameless", me, "nameless", lastText = "Hey")
        }
        val chats = activity.findViewById<RecyclerView>(R.id.chatsRecyclerView)
        val search = activity.findViewById<SearchView>(R.id.searchView)
        // All three chats have a last message, so all three are chats rather than matches.
        assertEquals(3, chats.adapter!!.itemCount)
        // The lambda reads row 0 again on every call, so it always sees whatever the row currently
        // shows.
        val picture = { row(chats, 0).findViewById<ImageView>(R.id.chatCellImageView).drawable }
        search.setQuery("om", false)
        // Waits for the image of the om row to load before the query changes.
        Sdk.idleUntil { picture() != null }
        search.setQuery("yus", false)
        // The reused row must not keep the previous picture.
        assertNull(picture()) // Yusuf has no picture: the row drops Omar's
        // U is in yusuf's name but not omar's, and the nameless user is excluded.
        search.setQuery("U", false) // any case; a user without a name never matches
        assertEquals(listOf("Yusuf"), names(chats, R.id.chatNameLabel))
        search.setQuery("zz", false)
        assertEquals(0, chats.adapter!!.itemCount)
        // Chats exist but none match, so the empty view stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noChatsOrMatchesView).visibility)

        search.setQuery("yus", true)
        // A long press on the one filtered row opens the action sheet whose unmatch button is
        // pressed next.
        row(chats, 0).performLongClick()
        idle()
        click(sheetButton(R.id.unmatchButton))
        val chatsScreen = screen(activity).childFragmentManager.fragments.filterIsInstance<ChatsFragment>().single()
        // The confirmation is the last DialogFragment in the chats fragment's parent manager; its
        // destructive button confirms.
        click(chatsScreen.parentFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView().findViewById(R.id.destructiveButton))
        assertEquals(true, read("chats/c-yusuf/deleted"))
        // Only the pressed row's chat, c-yusuf, gets the deleted flag; c-omar has none.
        assertNull(read("chats/c-omar/deleted"))
        // The yus query is still active and its only chat is gone, so the list is empty.
        assertEquals(0, chats.adapter!!.itemCount)
        search.setQuery("om", true)
        click(row(chats, 0))
        // Row 0 of the om-filtered list opens that chat.
        assertEquals("Omar", text(screen(activity).requireView(), R.id.chatNameLabel))
    }
}
