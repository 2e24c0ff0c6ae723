/*
 * Seeds three women at growing distances north of the default fix at 51.5, -0.12 that
 * allowLocation uses. It checks that only the two within range fill the deck, top card first. It
 * then passes both and waits for the out-of-users view.
 */
package com.raltario.Salam.matching

import android.view.View
import com.raltario.Salam.TestData
import com.raltario.Salam.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CandidateDeckTest {
    /** Nearby women who look for men fill the deck (the search widens to reach 10 km, not 40); then "out of users". */
    @Test
    fun deckShowsNearbyCandidatesThenRunsOut() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        Deck.putCandidate("amina", "Amina", 2, 1, 51.503, -0.12)   // 0.3 km
        Deck.putCandidate("layla", "Layla", 2, 1, 51.59, -0.12)    // 10 km
        Deck.putCandidate("hana", "Hana", 2, 1, 51.86, -0.12)      // 40 km, beyond the 25 km maximum
        val activity = Deck.start()
        Deck.allowLocation(activity)
        Deck.waitFor("cards") { Deck.names(activity).isNotEmpty() }
        assertEquals(listOf("Amina", "Layla"), Deck.names(activity))

        // Two passes empty the deck; the 300 ms advance lets each card finish leaving.
        repeat(2) { activity.findViewById<View>(ViewIds.passButton).performClick(); Deck.advance(300) }
        Deck.waitFor("out of users") { activity.findViewById<View>(ViewIds.outOfUsersView).visibility == View.VISIBLE }
        // names() only counts cards at rest, so once both have been swiped away it returns
        // nothing.
        assertEquals(emptyList<String>(), Deck.names(activity))
    }
}
