/*
 * Drives the swipe deck under Robolectric. A signed-in user sees one nearby candidate, taps the
 * card and reports that candidate as spam. The report passes through the profile dialog, then the
 * options, report and reason dialogs in turn. Each click is followed by Deck.advance so the next
 * dialog exists before ShadowDialog.getLatestDialog is asked for it. The test then reads the
 * report entry and the summary count back from the database.
 */
package com.raltario.Salam.matching

import android.view.View
import android.widget.TextView
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.read
import com.raltario.Salam.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileReportTest {
    /** Tapping the top card opens that candidate's profile; its options report them. */
    @Test
    fun tappedCardOpensTheProfileWhichReportsTheCandidate() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        Deck.putCandidate("amina", "Amina", 2, 1, 51.509, -0.12)
        val activity = Deck.start()
        Deck.allowLocation(activity)
        Deck.waitFor("cards") { Deck.names(activity).isNotEmpty() }

        Deck.tap(activity)
        // The profile opens as a dialog, so the latest dialog, not the activity, holds the name
        // and distance labels.
        val profile = ShadowDialog.getLatestDialog()
        assertEquals("Amina", profile.findViewById<TextView>(ViewIds.nameLabel).text.toString())
        assertEquals("0.6 mi away", profile.findViewById<TextView>(ViewIds.distanceLabel).text.toString())

        profile.findViewById<View>(ViewIds.optionsButton).performClick(); Deck.advance(300)
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.reportButton).performClick(); Deck.advance(300)
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.spamButton).performClick(); Deck.advance(300)

        // The reports node for the candidate holds one child under a generated key, so single()
        // both fetches it and fails the test if no report or more than one was written.
        val report = (read("reports/amina") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(me, report["from"])
        assertEquals("Spam", report["reason"])
        assertEquals(1L, read("reports_summary/amina/report_count"))
        // After the reason is chosen, a dialog is still showing, so the flow does not close
        // everything on success.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
