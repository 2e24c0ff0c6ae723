/*
 * Signs in a user whose verification is pending before the activity exists, launches
 * LaunchActivity, and checks that the user is loaded, routed, stamped and cached. A ban written to
 * the database then logs the user out. That removes this phone's token, the cached copy and the
 * session, and returns the app to the login screen.
 */
package com.raltario.Salam.sdk

import android.content.Context
import androidx.navigation.findNavController
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Session: the app's start signs the user in through AuthService's listener, and a ban logs out. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @Test
    fun signInLoadsAndCachesUserAndBanLogsOut() {
        // Signing in before launch means the activity finds a signed-in user at start.
        val uid = TestData.signIn("fb-session")
        TestData.putUser(uid, "Amina", 2, 1, status = "pending")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        idle()
        val nav = activity.findNavController(R.id.launch_nav_host_fragment)
        val user = AuthService.currentUser as CustomUser
        assertEquals("Amina", user.name)
        assertTrue(user.userSetupComplete() && user.verificationIsPending)
        assertEquals(R.id.verificationPendingFragment, nav.currentDestination?.id) // routed once loaded
        assertTrue(TestData.read("users/$uid/last_sign_in") is Long)
        // The user is cached as a string keyed by uid in the SDK's preferences.
        val cache = RuntimeEnvironment.getApplication().getSharedPreferences("DropletSharedPreferences", Context.MODE_PRIVATE)
        assertTrue(cache.getString(uid, "")!!.contains("Amina"))

        db("user_tokens/$uid/other-phone").setValue(true) // she is signed in on another phone too
        // Writing banned/<uid> is enough to trigger the logout; nothing on the device is called.
        db("banned/$uid").setValue(true)
        idle()
        assertEquals(mapOf("other-phone" to true), TestData.read("user_tokens/$uid")) // only this phone's token goes
        assertNull(AuthService.currentUser)
        assertFalse(cache.contains(uid))
        assertEquals(R.id.loginFragment, nav.currentDestination?.id)
    }
}
