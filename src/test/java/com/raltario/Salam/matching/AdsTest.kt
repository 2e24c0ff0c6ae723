/*
 * Checks ad behaviour on the matching deck. Eleven candidates cover the eleven presses made here.
 * The test asserts that the fragment built a consent form. Interstitials are counted by the log
 * lines written under the InterstitialAd tag, so each showing must log exactly once.
 */
package com.raltario.Salam.matching

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.raltario.Salam.Fragments.Matching.MatchingFragment
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import com.raltario.Salam.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /** Ads: the deck asks for ad consent; the ninth unpaid swipe shows an interstitial, and so does any super-like. */
    @Test
    fun interstitialAfterEightSwipesAndOnSuperLikeConsentAsked() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        // Each candidate sits i/2000 of a degree further north, about 55 m apart (111 km / 2000),
        // all within the deck's search radius.
        for (i in 1..11) Deck.putCandidate("c$i", "Candidate $i", 2, 1, 51.5 + i / 2000.0, -0.12)
        val activity = Deck.start()
        Deck.allowLocation(activity)
        Deck.waitFor("cards") { Deck.names(activity).isNotEmpty() }
        assertNotNull(matching(activity).getConsentForm())
        // The count is cumulative over the whole test, so each assertion compares against the
        // running total.
        fun shown() = ShadowLog.getLogsForTag("InterstitialAd").size
        // Advancing 300 ms lets each swipe animation finish before the next press.
        fun press(id: Int) { activity.findViewById<View>(id).performClick(); Deck.advance(300) }

        // Eight passes show no ad. The ninth swipe, a like, shows the first ad, and the tenth, a
        // pass, shows none. The super-like shows one regardless of the count.
        repeat(8) { press(ViewIds.passButton) }
        assertEquals(0, shown())
        press(ViewIds.likeButton)
        assertEquals(1, shown())
        press(ViewIds.passButton)
        assertEquals(1, shown())
        press(ViewIds.ultraLikeButton)
        assertEquals(2, shown())
    }

    /**
     * Walks from the nav host to its first child fragment and then to that fragment's children.
     * single() fails unless exactly one MatchingFragment is present.
     */
    private fun matching(activity: FragmentActivity): MatchingFragment =
        activity.supportFragmentManager.findFragmentById(R.id.launch_nav_host_fragment)!!.childFragmentManager
            .fragments.first().childFragmentManager.fragments.filterIsInstance<MatchingFragment>().single()
}
