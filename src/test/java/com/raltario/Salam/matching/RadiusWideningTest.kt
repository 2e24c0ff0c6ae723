/*
 * Checks that the deck fills from the close candidates first and asks for the far one only after
 * all six close cards are passed. Passing that last card then shows the out-of-users view.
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
class RadiusWideningTest {
    /** More than five close by are shown at once; once they are swiped the search widens to the 10 km one;
     *  after that, out of users. */
    @Test
    fun searchWidensOnlyWhenTheCloseOnesRunOut() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        // Six candidates at latitudes 51.5005 up to 51.503, 0.0005 apart; the one put next sits at
        // 51.59, well away from all of them.
        for (i in 1..6) Deck.putCandidate("c$i", "Near $i", 2, 1, 51.5 + i / 2000.0, -0.12)
        Deck.putCandidate("far", "Far", 2, 1, 51.59, -0.12)
        val activity = Deck.start()
        Deck.allowLocation(activity)
        Deck.waitFor("cards") { Deck.names(activity).isNotEmpty() }
        // All six close ones are held together, and the far one is not among them yet.
        assertEquals((1..6).map { "Near $it" }, Deck.held(activity))

        // Passing all six empties the held list; only then is the far candidate expected.
        repeat(6) { activity.findViewById<View>(ViewIds.passButton).performClick(); Deck.advance(300) }
        Deck.waitFor("the far one") { Deck.names(activity).isNotEmpty() }
        assertEquals(listOf("Far"), Deck.held(activity))

        activity.findViewById<View>(ViewIds.passButton).performClick(); Deck.advance(300)
        Deck.waitFor("out of users") { activity.findViewById<View>(ViewIds.outOfUsersView).visibility == View.VISIBLE }
    }
}
