/*
 * Starts Omar at 39 likes so his next like is the 40th. The test uses up the like allowance on the
 * first card and the super-like allowance on the second. It then checks the stored lift times, and
 * that further tries open the matching limit dialogs without swiping the third card.
 */
package com.raltario.Salam.matching

import android.view.View
import android.widget.TextView
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.db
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
class LimitsTest {
    /** The 40th like and the first super-like use up the free allowance; the next try shows its dialog and countdown. */
    @Test
    fun usedUpLikesAndSuperLikesShowTheLimitDialogs() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        db("users/$me/like_count").setValue(39L)
        // The candidates are 1/1000 of a degree, about 111 m, apart. The wait is for 3 names
        // because only three cards are stacked out of four.
        for (i in 1..4) Deck.putCandidate("c$i", "Candidate $i", 2, 1, 51.5 + i / 1000.0, -0.12)
        val activity = Deck.start()
        Deck.allowLocation(activity)
        Deck.waitFor("cards") { Deck.names(activity).size == 3 }
        fun press(id: Int) { activity.findViewById<View>(id).performClick(); Deck.advance(300) }
        // Six hours in milliseconds: 6 × 3600 × 1000 = 21,600,000.
        val sixHours = 6 * 3600 * 1000L

        // The like spends Candidate 1 as the 40th like; the super-like that follows spends
        // Candidate 2.
        press(ViewIds.likeButton)
        press(ViewIds.ultraLikeButton)
        // The like limit must lift between six hours minus one minute and six hours from now,
        // allowing for the time that has passed since the write.
        assertTrue((read("users/$me/like_limit_lifted") as Long) - System.currentTimeMillis() in sixHours - 60_000..sixHours)
        assertTrue(read("users/$me/superlike_limit_lifted") as Long > System.currentTimeMillis())

        // This like is over the limit, so instead of a swipe it opens the dialog.
        press(ViewIds.likeButton)
        val likeDialog = ShadowDialog.getLatestDialog()
        assertTrue(likeDialog.isShowing)
        assertEquals("You're out of likes", texts(likeDialog.window!!.decorView).first())
        Deck.advance(1000)
        // After one simulated second, the countdown shows 05:59:5 followed by any digit.
        assertTrue(likeDialog.findViewById<TextView>(ViewIds.countdownLabel).text.matches(Regex("05:59:5\\d")))
        likeDialog.findViewById<View>(ViewIds.limitDialogUpgradeButton).performClick(); Deck.advance(300)

        press(ViewIds.ultraLikeButton)
        val superLikeDialog = ShadowDialog.getLatestDialog()
        assertTrue(superLikeDialog.isShowing)
        assertEquals("You're out of super likes", texts(superLikeDialog.window!!.decorView).first())
        // Neither refused press removed a card: Candidates 3 and 4 remain, and c3 has no swipe
        // record.
        assertEquals(listOf("Candidate 3", "Candidate 4"), Deck.names(activity))
        assertNull(read("user_swipes/$me/c3"))
    }

    /**
     * Blank texts are dropped, so first() returns the dialog's first visible text, its heading.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()).filter { it.isNotBlank() }
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
}
