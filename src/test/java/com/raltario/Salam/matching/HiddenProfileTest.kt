/*
 * Writes showMe false before the app starts and checks that the deck covers itself with the
 * profile-hidden view. The test then presses the view's button and expects the setting written
 * back as true, the view gone, and the deck loaded again with Amina.
 */
package com.raltario.Salam.matching

import android.view.View
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.read
import com.raltario.Salam.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HiddenProfileTest {
    /** With "show me" off the deck says the profile is hidden; its "Show me" button turns it on and reloads the deck. */
    @Test
    fun showMeButtonUnhidesTheProfileAndReloadsTheDeck() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        db("user_settings/$me/showMe").setValue(false)
        Deck.putCandidate("amina", "Amina", 2, 1, 51.501, -0.12)
        val activity = Deck.start()
        Deck.allowLocation(activity)
        // Cards load behind the hidden view, so waiting for names still works while the profile is
        // hidden.
        Deck.waitFor("cards") { Deck.names(activity).isNotEmpty() }
        val hidden = activity.findViewById<View>(ViewIds.profileHiddenView)
        assertEquals(View.VISIBLE, hidden.visibility)

        activity.findViewById<View>(ViewIds.showProfileButton).performClick()
        // A second wait confirms that the deck was reloaded after the button press.
        Deck.waitFor("cards again") { Deck.names(activity).isNotEmpty() }
        assertEquals(View.GONE, hidden.visibility)
        assertEquals(true, read("user_settings/$me/showMe"))
        assertEquals(listOf("Amina"), Deck.names(activity))
    }
}
