/*
 * Drags the top card by finger on a three-card deck. A short drag held down shows the like overlay
 * at partial alpha. A short drag that is released springs back and writes nothing. Half-width or
 * half-height drags swipe right, left and up.
 */
package com.raltario.Salam.matching

import com.google.firebase.auth.FirebaseAuth
import android.widget.ImageView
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
class SwipeGestureTest {
    /** Swipes by finger: a drag shows its overlay and, if short, springs back; past a third of the deck right likes, left passes, up super-likes. */
    @Test
    fun dragsPastTheThresholdSwipeShortOnesSpringBack() {
        val activity = Deck.startWithThreeCandidates()
        val me = FirebaseAuth.getInstance().currentUser!!.uid
        val width = Deck.koloda(activity).width.toFloat()
        val height = Deck.koloda(activity).height.toFloat()

        // release = false keeps the finger down so the overlay can be read mid-drag.
        Deck.drag(activity, width / 5, 0f, release = false) // held at 40 % to the right: the like overlay shows
        // The top card is the koloda's last child.
        val top = Deck.koloda(activity).let { it.getChildAt(it.childCount - 1) }
        // A drag of a fifth of the deck width gives the like overlay alpha 0.3, while the pass
        // overlay stays at 0.
        assertEquals(0.3f, top.findViewById<ImageView>(ViewIds.likeOverlay).alpha, 0.01f)
        assertEquals(0f, top.findViewById<ImageView>(ViewIds.passOverlay).alpha)
        // Released short of the threshold, so the card returns, all three names remain and no
        // swipe is stored.
        Deck.drag(activity, width / 5, 0f)
        assertEquals(listOf("Amina", "Layla", "Hana"), Deck.names(activity))
        assertNull(read("user_swipes/$me/amina"))

        // Half the width is past the threshold; right likes, left passes, up super-likes, emptying
        // the deck.
        Deck.drag(activity, width / 2, 0f)
        Deck.drag(activity, -width / 2, 0f)
        Deck.drag(activity, 0f, -height / 2)
        assertEquals(emptyList<String>(), Deck.names(activity))
        assertTrue(read("pending_likes/amina/$me") is Long)
        assertTrue(read("user_swipes/$me/layla") is Long)
        assertNull(read("pending_likes/layla/$me"))
        assertTrue(read("super_likes/hana/$me") is Long)
    }
}
