/*
 * Puts four candidates near the user with different custom_data and height filters. It then
 * narrows the height range in settings and removes one prayer answer. Finally it checks that only
 * matching candidates remain in the deck.
 */
package com.raltario.Salam.profile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.db
import com.raltario.Salam.auth.at
import com.raltario.Salam.auth.settle
import com.raltario.Salam.matching.Deck
import com.raltario.Salam.profile.ProfileStart.tap
import com.raltario.Salam.profile.ProfileStart.text
import com.raltario.Salam.profile.ProfileStart.touch
import com.raltario.Salam.profile.ProfileStart.up
import io.apptik.widget.MultiSlider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The prayer filter and the height range chosen in settings change which candidates the deck shows. */
@RunWith(RobolectricTestRunner::class)
class CandidateSettingsTest {
    @Test
    fun prayerFilterAndHeightRangeChangeTheCandidates() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        for ((i, name) in listOf("Amina", "Layla", "Hana", "Sara").withIndex())
            // Latitudes step by 0.002 from 51.503, all close enough that all four are held before
            // any filter changes.
            Deck.putCandidate(name.lowercase(), name, 2, 1, 51.503 + i * 0.002, -0.12)
        db("users/amina/filters").updateChildren(mapOf("custom_data" to "I never miss a prayer", "height" to 165L))
        db("users/layla/filters/custom_data").setValue("I'm just spiritual")   // Hana set neither
        // This candidate matches the prayer answer but is 150 cm tall.
        db("users/sara/filters").updateChildren(mapOf("custom_data" to "I never miss a prayer", "height" to 150L))
        val app = Deck.start()
        Deck.allowLocation(app)
        Deck.waitFor("cards") { Deck.held(app).size == 4 }

        app.tap(R.id.navbarProfileImageView)
        app.tap(R.id.settingsButton)
        val heights = app.findViewById<MultiSlider>(R.id.heightSlider)
        // The touch math treats the slider track as inset by r, 10 dp in pixels, at each end, so
        // the track spans width - 2r pixels.
        val r = 10 * heights.resources.displayMetrics.density
        // The range runs 145 to 190 cm, 45 cm in all, so a point 15/45 along the track is 145 + 15
        // = 160 cm.
        touch(heights, r, r + (heights.width - 2 * r) * 15 / 45)   // the lower end, 145 cm, moved to 160 cm
        assertEquals("160 cm - > 190 cm", app.text(R.id.heightLabel))
        app.tap(R.id.customFilterContainer)
        assertEquals(R.id.customFilterDataFragment, app.at())
        val rows = app.findViewById<RecyclerView>(R.id.customDataRecyclerView)
        val spiritual = (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.dataTextView).text == "I'm just spiritual" }
        // Clicking the ticked row unticks it, leaving the three answers the label then lists.
        spiritual.performClick(); settle()
        assertEquals(View.GONE, spiritual.findViewById<View>(R.id.tickView).visibility)
        app.up()
        assertEquals("I never miss a prayer, I pray most of the time, I pray occasionally", app.text(R.id.customFilterDataLabel))
        app.up()
        app.tap(R.id.getSwipingButton)
        Deck.waitFor("the filtered deck") { Deck.held(app).toSet() == setOf("Amina", "Hana") }
    }
}
