/*
 * Presets Amina's like for Omar, then has Omar like her and checks that his like is stored. The
 * test writes the chat nodes as the server would for a match. It then expects the match dialog to
 * name Amina, and its send-message button to open the chat screen with the new chat's id.
 */
package com.raltario.Salam.matching

import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.google.firebase.database.ServerValue
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.TestData.read
import com.raltario.Salam.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewMatchTest {
    /** Liking someone who liked you back; the server's new chat shows the match dialog, which leads to the chat. */
    @Test
    fun mutualLikeShowsTheNewMatchDialogThatOpensTheChat() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        Deck.putCandidate("amina", "Amina", 2, 1, 51.501, -0.12)
        db("pending_likes/$me/amina").setValue(ServerValue.TIMESTAMP) // Amina liked Omar first
        val activity = Deck.start()
        Deck.allowLocation(activity)
        Deck.waitFor("cards") { Deck.names(activity).isNotEmpty() }

        // The like must land under user_likes as a resolved timestamp before the match is staged.
        activity.findViewById<View>(ViewIds.likeButton).performClick(); Deck.advance(300)
        assertTrue(read("user_likes/$me/amina") is Long)
        // the server sees both likes and makes the match
        db("chats/c1").setValue(mapOf("updated_at" to ServerValue.TIMESTAMP, "occupants" to mapOf(me to 0L, "amina" to 0L)))
        db("user_chats/$me/c1").setValue(true)
        db("user_chats/amina/c1").setValue(true)
        // idle() delivers the new user_chats entry; the 600 ms advance lets the match dialog
        // appear.
        idle(); Deck.advance(600)

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("You and Amina like each other.", dialog.findViewById<TextView>(ViewIds.newMatchSubheading).text.toString())
        dialog.findViewById<View>(ViewIds.sendMessageButton).performClick(); Deck.advance(600)
        assertTrue(!dialog.isShowing)
        val nav = activity.findNavController(R.id.launch_nav_host_fragment)
        assertEquals(R.id.chatFragment, nav.currentDestination?.id)
        // The top of the back stack is the chat screen, and its chatId argument must name the chat
        // created above.
        assertEquals("c1", nav.backStack.last.arguments?.getString("chatId"))
    }
}
