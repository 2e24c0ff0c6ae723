/*
 * Checks where UserSettings keeps each value and what happens on logout, then how
 * ConnectionService reports the database connection. Remote settings come from user_settings in
 * the database and maxDistance lives in SharedPreferences. Hiding the user removes the discovery
 * entry, and signing out restores the defaults.
 */
package com.raltario.Salam.sdk

import android.content.Context
import com.alvovia.dropletsdk.Services.ConnectionService
import com.alvovia.dropletsdk.Services.ConnectionServiceListener
import com.alvovia.dropletsdk.Services.UserSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.TestData.read
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Settings: local values on the device, remote ones in the database, both reset on logout; the connection status. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun settingsAreKeptLocallyAndRemotelyAndResetOnLogout() {
        val me = Sdk.signInAs("fb-settings", "Omar", 1, 2) { uid ->
            db("user_settings/$uid").setValue(mapOf("matchNotifications" to false))
        }
        val uid = me.uid
        // Only matchNotifications was written beforehand, so the other remote settings keep their
        // default of true.
        assertFalse(UserSettings.matchNotifications)
        assertTrue(UserSettings.messageNotifications)
        UserSettings.messageNotifications = false
        UserSettings.maxDistance = 60
        UserSettings.inAppSounds = false
        idle()
        assertEquals(false, read("user_settings/$uid/messageNotifications"))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", Context.MODE_PRIVATE)
        assertEquals(60, prefs.getInt("maxDistance", 0))

        Sdk.locate(51.5, -0.12)
        // Locating the user writes an entry under geo/m_f, where a user of gender 1 seeking 2 is
        // filed here.
        assertTrue(read("geo/m_f/$uid") is Map<*, *>)
        UserSettings.showMe = false // hidden from the deck
        idle()
        assertNull(read("geo/m_f/$uid"))
        assertEquals(false, read("user_settings/$uid/showMe"))

        FirebaseAuth.getInstance().signOut() // the session ends (AuthService.logout ends with this)
        idle()
        // After sign-out the defaults return: 25 for maxDistance and true for every switch.
        assertEquals(25, UserSettings.maxDistance)
        assertTrue(UserSettings.inAppSounds && UserSettings.showMe && UserSettings.matchNotifications && UserSettings.messageNotifications)
    }

    @Test
    fun unlicensedDatabaseIsTakenOfflineEachTimeItConnects() {
        idle()
        val seen = mutableListOf<Boolean>()
        ConnectionService.addListener(object : ConnectionServiceListener {
            override fun connectionStatusChanged() { seen += ConnectionService.connected }
        })
        FirebaseDatabase.getInstance().goOnline() // as LaunchActivity.onStart does
        idle()
        // Going online reports connected, then at once disconnected, so listeners see both changes
        // in that order.
        assertEquals(listOf(true, false), seen)
        assertFalse(ConnectionService.connected)
    }
}
