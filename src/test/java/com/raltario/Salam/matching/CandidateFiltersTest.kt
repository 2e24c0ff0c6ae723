/*
 * Seeds one candidate per filter rule, some passing and some failing, and writes likes,
 * super-likes and swipes straight into the database. It then compares everything the deck adapter
 * holds. Amina and Nadia pass on gender, interest, age and distance. Ruqayya and Khadija come from
 * beyond the radius through their likes. Yusuf, Mariam, Hafsa, Zainab and Sara must stay out.
 */
package com.raltario.Salam.matching

import android.view.View
import com.google.firebase.database.ServerValue
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.read
import com.raltario.Salam.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CandidateFiltersTest {
    /** Who reaches the deck: both sides' gender and interest, my age range, earlier swipes, a complete profile;
     *  likes from beyond the radius come too, super-likes first and marked. */
    @Test
    fun onlyCandidatesFittingBothSidesReachTheDeck() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        Deck.putCandidate("amina", "Amina", 2, 1, 51.501, -0.12)
        // interestedIn 3 sets both bits, so putCandidate lists her under both geo/f_m and geo/f_f.
        Deck.putCandidate("nadia", "Nadia", 2, 3, 51.502, -0.12)                    // looks for both
        Deck.putCandidate("yusuf", "Yusuf", 1, 2, 51.503, -0.12)                    // a man
        Deck.putCandidate("mariam", "Mariam", 2, 1, 51.504, -0.12, birthYearsAgo = 70) // older than my 60
        Deck.putCandidate("hafsa", "Hafsa", 2, 1, 51.505, -0.12)
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own time.
        db("user_swipes/$me/hafsa").setValue(ServerValue.TIMESTAMP)                 // swiped before
        db("pending_likes/$me/hafsa").setValue(ServerValue.TIMESTAMP)
        Deck.putCandidate("zainab", "Zainab", 2, 1, 51.506, -0.12)
        db("users/zainab/images").removeValue()                                     // no picture yet
        Deck.putCandidate("sara", "Sara", 2, 2, 51.86, -0.12)                       // likes me, but looks for women
        db("pending_likes/$me/sara").setValue(ServerValue.TIMESTAMP)
        Deck.putCandidate("ruqayya", "Ruqayya", 2, 1, 51.86, -0.12)                 // 40 km away, likes me
        db("pending_likes/$me/ruqayya").setValue(ServerValue.TIMESTAMP)
        Deck.putCandidate("khadija", "Khadija", 2, 1, 51.86, -0.12)                 // 40 km away, super-likes me
        db("super_likes/$me/khadija").setValue(ServerValue.TIMESTAMP)
        val activity = Deck.start()
        Deck.allowLocation(activity)
        Deck.waitFor("cards") { Deck.names(activity).isNotEmpty() }

        // held() reads the adapter, so it sees all four candidates even though the stack shows
        // only three cards.
        val held = Deck.held(activity)
        assertEquals("Khadija", held.first())
        assertEquals(setOf("Khadija", "Amina", "Nadia", "Ruqayya"), held.toSet())
        // The size check catches a candidate added twice, for example once through the geo search
        // and once through a like, which the set comparison alone would let pass.
        assertEquals(4, held.size)
        // Koloda keeps the top card as its last child; Khadija is first in the adapter, so her
        // card must carry the super-like label.
        val top = Deck.koloda(activity).let { it.getChildAt(it.childCount - 1) }
        assertEquals(View.VISIBLE, top.findViewById<View>(ViewIds.superLikeText).visibility)
        assertNull(read("pending_likes/$me/hafsa")) // a swiped user's leftover like is cleared
    }
}
