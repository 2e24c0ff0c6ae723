/*
 * Walks one user through three endings, each landing on loginFragment with no
 * AuthService.currentUser. The first is logout from settings. The second is deletion from the
 * delete-account screen. The third is a ban written to the database while signed in. Between them
 * the user signs in again, with settle() each time, so each part starts on rootFragment.
 */
package com.raltario.Salam.profile

import androidx.appcompat.widget.SwitchCompat
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.Fragments.Matching.ProfileImageUpdateReceiver
import com.raltario.Salam.Fragments.Matching.UserSettingsUpdateReceiver
import com.raltario.Salam.Fragments.RootUpdateReceiver
import com.raltario.Salam.Fragments.Settings.SettingsUpdateReceiver
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.read
import com.raltario.Salam.auth.at
import com.raltario.Salam.auth.settle
import com.raltario.Salam.profile.ProfileStart.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Log out returns to login; the delete screen hides the profile or deletes the account; a ban logs out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Test
    fun logoutDeleteAndBanEndAtLogin() {
        val (app, uid) = ProfileStart.start()
        app.tap(R.id.navbarProfileImageView)
        app.tap(R.id.settingsButton)
        app.tap(R.id.logoutButton)
        assertEquals(R.id.loginFragment, app.at())
        assertNull(AuthService.currentUser)
        // The screens left behind took their broadcast receivers with them.
        assertTrue(TestData.localReceivers().none { it is SettingsUpdateReceiver || it is RootUpdateReceiver || it is ProfileImageUpdateReceiver || it is UserSettingsUpdateReceiver })
        // Logout keeps the user node; only deletion removes it.
        assertNotNull(read("users/$uid"))

        TestData.signIn("fb-amina"); settle()
        assertEquals(R.id.rootFragment, app.at())
        app.tap(R.id.navbarProfileImageView)
        app.tap(R.id.settingsButton)
        app.tap(R.id.deleteButton)
        assertEquals(R.id.deleteAccountFragment, app.at())
        // Hiding returns to settings and turns showMe off, both in the switch and in
        // user_settings.
        app.tap(R.id.hideAccountButton)
        assertEquals(R.id.settingsFragment, app.at())
        assertFalse(app.findViewById<SwitchCompat>(R.id.showMeSwitch).isChecked)
        assertEquals(false, read("user_settings/$uid/showMe"))
        app.tap(R.id.deleteButton)
        app.tap(R.id.deleteAccountButton)
        assertEquals(R.id.loginFragment, app.at())
        // Deleting removes the user node and signs out in the same step.
        assertNull(read("users/$uid"))
        assertNull(AuthService.currentUser)

        // Deletion removed the user node, so it is written again before the next sign-in.
        TestData.putUser(uid, "Amina", 2, 1)
        TestData.signIn("fb-amina"); settle()
        assertEquals(R.id.rootFragment, app.at())
        // Writing the ban flag while on rootFragment is enough to sign out, with no tap.
        db("banned/$uid").setValue(true); settle()
        assertEquals(R.id.loginFragment, app.at())
        assertNull(AuthService.currentUser)
    }
}
