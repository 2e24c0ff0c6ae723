/*
 * Holds the steps the SDK tests share. signInAs clears the session and the database before signing
 * in, so each test starts with one known user. deviceAt and locate feed Robolectric's location
 * manager a GPS fix. idleUntil runs the main looper for work that finishes on another thread.
 */
package com.raltario.Salam.sdk

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.LocationService
import com.alvovia.dropletsdk.Services.LocationServiceListener
import com.google.firebase.auth.FirebaseAuth
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.idle
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps the SDK tests share: sign-in through AuthService's listener, the device's location, waiting. */
object Sdk {
    /** Signs in as a complete user; `before` puts data in once the uid is known and before AuthService hears of it. */
    fun signInAs(token: String, name: String, gender: Long, interestedIn: Long, before: (String) -> Unit = {}): CustomUser {
        FirebaseAuth.getInstance().signOut() // whoever an earlier test of the class left signed in
        idle()
        TestData.db("/").removeValue() // and the data it put in
        // Removing the listener before signing in stops AuthService from loading the user before
        // putUser and before have written the data it reads.
        AuthService.removeAuthListener()
        val uid = TestData.signIn(token)
        TestData.putUser(uid, name, gender, interestedIn)
        before(uid)
        AuthService.addAuthListener() // as LaunchActivity.onCreate does
        idle()
        // The cast fails unless AuthService produced the app's CustomUser.
        return AuthService.currentUser as CustomUser
    }

    /** Location permission granted and the device's fix at lat/lon. */
    fun deviceAt(lat: Double, lon: Double) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
    }

    /** LocationService asks for the location (as the location screen does), then the GPS gets its fix. */
    fun locate(lat: Double, lon: Double) {
        var located = false
        LocationService.addListener(object : LocationServiceListener {
            // The listener removes itself, so it fires at most once per call.
            override fun locationDidChange() { located = true; LocationService.removeListener(this) }
        })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The request goes out before any fix exists, so the fix arrives as an update to a pending
        // request.
        LocationService.requestLocation()
        idle()
        deviceAt(lat, lon)
        idleUntil { located }
    }

    /** Runs the main looper until done() (the geocoder works on a background thread that posts back). */
    fun idleUntil(done: () -> Boolean) {
        // Allows at most 500 rounds with a 10 ms sleep each, about 5 s plus the looper's own time,
        // before failing.
        repeat(500) { idle(); if (done()) return; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    /** Latitude about km kilometres north of 51.5 (London), where the tests' users live. */
    fun north(km: Double) = 51.5 + km / 111.2
}
