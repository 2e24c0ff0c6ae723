/*
 * Covers the location paths other than plain granting, in three phases on one activity. First, a
 * denied request leads through an alert to the app's system settings page. Next, with permission
 * granted but GPS off, the app asks for a settings resolution; cancelling it shows the error
 * banner. Finally, a fix and a pause and resume hide the banner and load the deck. The controller
 * is kept so the last phase can pause and resume the same activity.
 */
package com.raltario.Salam.matching

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.alvovia.dropletsdk.Services.LocationService
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LocationRefusedTest {
    /** Refused for good, the permission screen offers the app's settings; with location switched off the
     *  device asks to turn it on, and if the user declines the deck shows the location error until a fix comes. */
    @Test
    fun refusedPermissionLeadsToSettingsAndLocationOffShowsTheError() {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val activity = controller.get().also { idle() }
        // No permission has been granted, so the tap makes the app request it.
        activity.findViewById<View>(ViewIds.allowLocationButton).performClick(); idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // Robolectric only records the request, so the denial is delivered by hand through
        // onRequestPermissionsResult.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("Location Permission Required", alert.findViewById<TextView>(ViewIds.alertHeadingLabel).text.toString())
        // One second lets the alert close and the settings activity be started.
        alert.findViewById<View>(ViewIds.positiveButton).performClick(); Deck.advance(1000)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this app's package through a package: URI.
        assertEquals("package:com.raltario.Salam", settings.dataString)

        // the permission given in the settings after all, but the device's location is off
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is off while permission is now granted, so the next tap reaches the device settings
        // check rather than the permission request.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.findViewById<View>(ViewIds.allowLocationButton).performClick(); idle()
        // Polls until the app has started an IntentSender request.
        Deck.waitFor("resolution asked") { shadowOf(activity).lastIntentSenderRequest != null }
        assertEquals(LocationService.REQUEST_CHECK_LOCATION_SETTINGS, shadowOf(activity).lastIntentSenderRequest.requestCode)
        // A cancelled result stands for the user declining to turn location on.
        shadowOf(activity).callOnActivityResult(LocationService.REQUEST_CHECK_LOCATION_SETTINGS, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.locationErrorBanner).visibility)

        // location switched on and the app resumed: the fix hides the error and loads the deck
        Deck.putCandidate("amina", "Amina", 2, 1, 51.501, -0.12)
        // setFix switches GPS back on as well as supplying the fix.
        Deck.setFix(51.5, -0.12)
        // Pausing and resuming makes the app check location again, as on returning from settings.
        controller.pause().resume()
        Deck.waitFor("cards") { Deck.names(activity) == listOf("Amina") }
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.locationErrorBanner).visibility)
    }
}
