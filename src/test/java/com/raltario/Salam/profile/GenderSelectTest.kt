/*
 * Starts a user with a location fix and waits for her geo entry. It then switches her gender on
 * the gender screen reached from settings. Finally it checks the user node, the geo nodes and the
 * tick marks.
 */
package com.raltario.Salam.profile

import android.view.View
import com.raltario.Salam.R
import com.raltario.Salam.TestData.read
import com.raltario.Salam.auth.at
import com.raltario.Salam.profile.ProfileStart.tap
import com.raltario.Salam.profile.ProfileStart.up
import com.raltario.Salam.matching.Deck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user's gender is chosen on the gender screen (reached from settings) and saved to the user node and its geo nodes. */
@RunWith(RobolectricTestRunner::class)
class GenderSelectTest {
    @Test
    fun genderIsChosenAndSaved() {
        // The fix is set before the activity starts, so the geo entry can be written on launch.
        val (app, uid) = ProfileStart.start { Deck.setFix(51.5, -0.12) }
        // Waiting here means the old geo entry exists before the tap, so its removal is
        // observable.
        Deck.waitFor("her geo node") { read("geo/f_m/$uid") != null }
        app.tap(R.id.navbarProfileImageView)
        app.tap(R.id.settingsButton)
        app.tap(R.id.genderButton)
        assertEquals(R.id.genderSelectFragment, app.at())
        assertEquals(View.VISIBLE, app.findViewById<View>(R.id.femaleButtonTick).visibility)
        assertEquals(View.GONE, app.findViewById<View>(R.id.maleButtonTick).visibility)
        // One tap saves at once, with no confirm step.
        app.tap(R.id.maleButton)
        assertEquals(1L, read("users/$uid/filters/gender"))
        assertNotNull(read("geo/m_m/$uid"))  // the geo nodes follow the new gender
        assertNull(read("geo/f_m/$uid"))
        assertEquals(View.VISIBLE, app.findViewById<View>(R.id.maleButtonTick).visibility)
        assertEquals(View.GONE, app.findViewById<View>(R.id.femaleButtonTick).visibility)
        app.up()
        assertEquals(R.id.settingsFragment, app.at())
    }
}
