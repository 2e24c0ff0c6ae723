/*
 * Opens the location list from settings, where the last row adds a location. Without a
 * subscription that row opens UpgradeDialogFragment. After a purchase is validated through
 * purchase_validation, the row opens the add-location screen instead. There a Place Autocomplete
 * result is picked on the map and becomes the active location. Switching rows changes
 * UserSettings.activeLocation and the tick marks, and the deck then shows only the candidate near
 * the chosen city.
 */
package com.raltario.Salam.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvovia.dropletsdk.Services.StoreService
import com.alvovia.dropletsdk.Services.UserSettings
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.raltario.Salam.R
import com.raltario.Salam.TestData.read
import com.raltario.Salam.auth.at
import com.raltario.Salam.auth.settle
import com.raltario.Salam.profile.ProfileStart.dialog
import com.raltario.Salam.matching.Deck
import com.raltario.Salam.profile.ProfileStart.tap
import com.raltario.Salam.profile.ProfileStart.up
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Passport is premium: unpaid, adding a location shows the upgrade dialog; subscribed, a city is added, picked and searched. */
@RunWith(RobolectricTestRunner::class)
class PassportTest {
    /**
     * The row views the RecyclerView has laid out, in child-index order.
     */
    private fun rows(app: Activity) = app.findViewById<RecyclerView>(R.id.locationsRecyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    /**
     * Each row has either a current-location or an explorer check mark; whichever is found decides
     * the visibility returned.
     */
    private fun tick(row: View) = (row.findViewById<View>(R.id.currentLocationCheckMark) ?: row.findViewById(R.id.explorerCheckMark)).visibility

    @Test
    fun passportIsGatedThenAddsAndPicksALocation() {
        val (app, uid) = ProfileStart.start {
            // The first candidate is near the fix set below; the second is near the city added
            // later.
            Deck.putCandidate("yusuf", "Yusuf", 1, 2, 51.503, -0.12)     // London, where she is
            Deck.putCandidate("pierre", "Pierre", 1, 2, 48.857, 2.352)   // Paris
            Deck.setFix(51.5, -0.12)
        }
        Deck.waitFor("cards") { Deck.held(app) == listOf("Yusuf") }
        app.tap(R.id.navbarProfileImageView)
        app.tap(R.id.settingsButton)
        app.tap(R.id.locationButton)
        assertEquals(R.id.selectLocationFragment, app.at())
        // The last row is the add row; unsubscribed, it shows the upgrade dialog instead of
        // navigating.
        rows(app).last().performClick(); settle()
        assertNotNull(app.dialog("UpgradeDialogFragment"))
        app.dialog("UpgradeDialogFragment")!!.dismiss(); settle()

        // She bought a subscription; back in the app, the store reports it and the validation server confirms it.
        Store.putPurchase("GPA.1")
        // Resuming makes the app query the store and write one validation request with sku, token
        // and user ID.
        ProfileStart.controller.pause().resume(); settle()
        val request = (read("purchase_validation/request") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(listOf(Store.MONTHLY, "token-GPA.1", uid), listOf(request["sku"], request["token"], request["userID"]))
        // An expiry 30 days ahead: 30 × 86,400,000 ms.
        Store.answer("GPA.1", System.currentTimeMillis() + 30L * 86_400_000)
        settle()
        assertTrue(StoreService.isSubscribed())

        rows(app).last().performClick(); settle()
        assertEquals(R.id.addLocationFragment, app.at())
        app.tap(R.id.searchBar)
        // The search bar starts the autocomplete activity for a result, and the test answers that
        // intent itself.
        val search = shadowOf(app).nextStartedActivityForResult
        assertEquals(PlaceAutocomplete.ACTION, search.intent.action)
        shadowOf(app).receiveResult(search.intent, Activity.RESULT_OK, Intent()
            .putExtra(PlaceAutocomplete.EXTRA_NAME, "Paris").putExtra(PlaceAutocomplete.EXTRA_ADDRESS, "Paris, France")
            .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 48.8566).putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 2.3522))
        settle()
        assertEquals("Paris", app.findViewById<TextView>(R.id.searchBar).text.toString())
        // Clicking the map view's last child confirms the place and returns to the location list.
        app.findViewById<ViewGroup>(R.id.mapView).let { it.getChildAt(it.childCount - 1) }.performClick(); settle()

        assertEquals(R.id.selectLocationFragment, app.at())
        assertEquals("Paris", UserSettings.locations.single().name)
        // activeLocation 0 is the index of the added location in UserSettings.locations; -1, seen
        // after tapping the first row, is the current location.
        assertEquals(0, UserSettings.activeLocation)
        // dropLast(1) leaves the add row out: row 0 is the current location and row 1 the added
        // city.
        assertEquals(listOf(View.GONE, View.VISIBLE), rows(app).dropLast(1).map { tick(it) })
        assertEquals("Paris", rows(app)[1].findViewById<TextView>(R.id.explorerLocationLabel).text.toString())
        rows(app)[0].performClick(); settle()
        assertEquals(-1, UserSettings.activeLocation)
        assertEquals(listOf(View.VISIBLE, View.GONE), rows(app).dropLast(1).map { tick(it) })
        rows(app)[1].performClick(); settle()
        assertEquals(0, UserSettings.activeLocation)
        // The rows are the current location, the one added city and the add row.
        assertEquals(3, rows(app).size)
        // The deck now searches around Paris.
        app.up(); app.up()
        app.tap(R.id.getSwipingButton)
        Deck.waitFor("Paris cards") { Deck.held(app) == listOf("Pierre") }
    }
}
