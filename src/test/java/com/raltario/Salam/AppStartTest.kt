/*
 * Builds LaunchActivity through its full start-up in Robolectric, drains the main looper, then
 * checks that the nav host shows the login screen and that neither LicenceActivator nor
 * ConnectionService has switched on.
 */
package com.raltario.Salam

import android.os.Looper
import androidx.navigation.findNavController
import com.alvovia.dropletsdk.LicenceActivator
import com.alvovia.dropletsdk.Services.ConnectionService
import com.raltario.Salam.Activities.LaunchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startShowsLoginAndUnlicensedDatabaseStaysOffline() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Idling the main looper runs the work posted during start-up, so navigation has settled
        // before the destination is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.loginFragment, activity.findNavController(R.id.launch_nav_host_fragment).currentDestination?.id)
        assertFalse(LicenceActivator.isActivated)
        assertFalse(ConnectionService.connected)
    }
}
