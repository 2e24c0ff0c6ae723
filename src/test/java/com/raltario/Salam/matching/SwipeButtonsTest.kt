/*
 * Presses the like, pass and super-like buttons on a three-card deck and reads the database paths
 * each swipe writes. It then checks that a candidate added after the deck ran dry is the only card
 * shown.
 */
package com.raltario.Salam.matching

import com.google.firebase.auth.FirebaseAuth
import android.view.View
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.read
import com.raltario.Salam.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwipeButtonsTest {
    /** The like, pass and super-like buttons send the top card away and write the swipe; a swiped card stays gone. */
    @Test
    fun likePassAndSuperLikeButtonsWriteTheSwipes() {
        val activity = Deck.startWithThreeCandidates()
        val me = FirebaseAuth.getInstance().currentUser!!.uid

        // Each press waits 300 ms of animation so the card has left before the next one.
        fun press(id: Int) { activity.findViewById<View>(id).performClick(); Deck.advance(300) }
        press(ViewIds.likeButton)
        // After one like, the first card is gone and the other two remain in order.
        assertEquals(listOf("Layla", "Hana"), Deck.names(activity))
        press(ViewIds.passButton)
        press(ViewIds.ultraLikeButton)

        assertTrue(read("user_likes/$me/amina") is Long)
        assertTrue(read("pending_likes/amina/$me") is Long)
        assertTrue(read("user_swipes/$me/layla") is Long)
        // A pass records the swipe but writes no like.
        assertNull(read("user_likes/$me/layla"))
        assertTrue(read("super_likes/hana/$me") is Long)
        assertTrue(read("user_swipes/$me/hana") is Long)

        // the last card gone, one who signs up nearby later is all the deck shows
        Deck.waitFor("out of users") { activity.findViewById<View>(ViewIds.outOfUsersView).visibility == View.VISIBLE }
        // Added only after out-of-users shows, so the open deck must pick up new candidates, and
        // the three swiped ones must not come back.
        Deck.putCandidate("sara", "Sara", 2, 1, 51.503, -0.12)
        Deck.waitFor("the new card") { Deck.names(activity).isNotEmpty() }
        assertEquals(listOf("Sara"), Deck.names(activity))
    }
}
