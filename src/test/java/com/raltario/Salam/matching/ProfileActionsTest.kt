/*
 * Opens each top card's profile by tapping it and presses one of the profile's buttons. Like,
 * super-like and pass go in turn to Amina, Layla and Hana. The test then checks that the deck is
 * empty and that each candidate has only the record its button should leave.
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileActionsTest {
    /** The profile's own like, super-like and pass buttons close it and swipe that card the same way. */
    @Test
    fun profileButtonsSwipeTheCardTheyShow() {
        val activity = Deck.startWithThreeCandidates()
        // startWithThreeCandidates returns only the activity, so the uid is read from the
        // signed-in auth user.
        val me = FirebaseAuth.getInstance().currentUser!!.uid

        for (button in listOf(ViewIds.profileLikeButton, ViewIds.profileSuperLikeButton, ViewIds.profilePassButton)) {
            // Each round taps whatever card is on top, so the button order decides which candidate
            // gets which action.
            Deck.tap(activity)
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
            Deck.advance(1000)
        }
        assertEquals(emptyList<String>(), Deck.names(activity))
        // Amina's like is stored under her pending_likes and not as a super-like. Layla has a
        // super-like. Hana has a swipe record but no like.
        assertTrue(read("pending_likes/amina/$me") is Long)
        assertNull(read("super_likes/amina/$me"))
        assertTrue(read("super_likes/layla/$me") is Long)
        assertTrue(read("user_swipes/$me/hana") is Long)
        assertNull(read("user_likes/$me/hana"))
    }
}
