package com.raltario.Salam.matching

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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileActionsTest {
    /** The profile's own like, super-like and pass buttons close it and swipe that card the same way. */
    @Test
    fun profileButtonsSwipeTheCardTheyShow() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        Deck.putCandidate("amina", "Amina", 2, 1, 51.501, -0.12)
        Deck.putCandidate("layla", "Layla", 2, 1, 51.502, -0.12)
        Deck.putCandidate("hana", "Hana", 2, 1, 51.503, -0.12)
        val activity = Deck.start()
        Deck.allowLocation(activity)
        Deck.waitFor("cards") { Deck.names(activity).size == 3 }

        for (button in listOf(ViewIds.profileLikeButton, ViewIds.profileSuperLikeButton, ViewIds.profilePassButton)) {
            Deck.tap(activity)
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
            Deck.advance(1000)
        }
        assertEquals(emptyList<String>(), Deck.names(activity))
        assertTrue(read("pending_likes/amina/$me") is Long)
        assertNull(read("super_likes/amina/$me"))
        assertTrue(read("super_likes/layla/$me") is Long)
        assertTrue(read("user_swipes/$me/hana") is Long)
        assertNull(read("user_likes/$me/hana"))
    }
}
