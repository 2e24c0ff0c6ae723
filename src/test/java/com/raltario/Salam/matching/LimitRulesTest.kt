/*
 * Sets the super-like limit to lift 2.5 s ahead, after the deck has loaded, as another session of
 * the account would. An upward drag is then refused: the card springs back, a countdown dialog
 * opens, and nothing is written. Once the wall clock passes the limit, the same drag goes through
 * and records the super-like.
 */
package com.raltario.Salam.matching

import android.widget.TextView
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.TestData.read
import com.raltario.Salam.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LimitRulesTest {
    /** A limit also stops the finger (the card comes back); the dialog closes when its countdown ends,
     *  and once the time has passed the swipe goes through. */
    @Test
    fun limitGatesTheGestureUntilItsTimeHasPassed() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        Deck.putCandidate("amina", "Amina", 2, 1, 51.501, -0.12)
        val activity = Deck.start()
        Deck.allowLocation(activity)
        Deck.waitFor("cards") { Deck.names(activity).isNotEmpty() }
        // 2500 ms ahead, so the dialog's countdown should read 00:00:01 or 00:00:02 depending on
        // elapsed time and rounding.
        val lifted = System.currentTimeMillis() + 2500
        db("users/$me/superlike_limit_lifted").setValue(lifted); idle() // used up in this account's other session
        val height = Deck.koloda(activity).height.toFloat()

        Deck.drag(activity, 0f, -height / 2)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(ViewIds.countdownLabel).text.matches(Regex("00:00:0[12]")))
        // Amina's card is still on top, so the drag was undone rather than completed.
        assertEquals(listOf("Amina"), Deck.names(activity))
        assertNull(read("super_likes/amina/$me"))
        // 3000 ms of looper time outlasts the 2.5 s countdown, so the dialog closes itself.
        Deck.advance(3000)
        assertFalse(dialog.isShowing)

        // Sleeps until 50 ms past the lift time on the wall clock; maxOf keeps the wait from going
        // negative if that time has already passed.
        Thread.sleep(maxOf(0, lifted - System.currentTimeMillis() + 50))
        Deck.drag(activity, 0f, -height / 2)
        // Being a Long means the timestamp was resolved, so the super-like was written.
        assertTrue(read("super_likes/amina/$me") is Long)
    }
}
