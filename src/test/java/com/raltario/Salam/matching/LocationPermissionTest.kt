/*
 * Starts a user at 0, 0 without location permission and expects the permission screen. After
 * allowLocation the app must return to the root screen. It must also write the new fix in three
 * places: Omar's geo node, his user record and LocationService's current location.
 */
package com.raltario.Salam.matching

import androidx.navigation.findNavController
import com.alvovia.dropletsdk.Services.LocationService
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.read
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationPermissionTest {
    /** Without permission the deck sends the user to the permission screen; granting it gets a fix and geo nodes. */
    @Test
    fun grantingLocationReturnsToTheDeckAndWritesGeoNodes() {
        val me = TestData.signIn("fb-omar")
        // Starting at 0, 0 means the 51.5 read later can only come from the new fix.
        TestData.putUser(me, "Omar", 1, 2, lat = 0.0, lon = 0.0)
        val activity = Deck.start()
        val nav = activity.findNavController(R.id.launch_nav_host_fragment)
        assertEquals(R.id.locationPermissionFragment, nav.currentDestination?.id)

        Deck.allowLocation(activity, 51.5, -0.12)
        // Omar is gender 1 and interested in 2, so his node goes under geo/m_f.
        Deck.waitFor("geo node") { read("geo/m_f/$me") != null }
        assertEquals(R.id.rootFragment, nav.currentDestination?.id)
        // The GeoFire node keeps the position under "l" as [lat, lon].
        assertEquals(listOf(51.5, -0.12), (read("geo/m_f/$me") as Map<*, *>)["l"])
        // No m_m node is written, because interest bit 1 is not set.
        assertNull(read("geo/m_m/$me"))
        assertEquals(51.5, read("users/$me/lat"))
        assertEquals(51.5, LocationService.currentLocation?.latitude)
    }
}
