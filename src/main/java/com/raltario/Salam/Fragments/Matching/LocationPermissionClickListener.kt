/*
 * Handles a tap on the location-permission screen by asking the system, through the fragment, for
 * fine-location permission under LocationService's request code.
 */
package com.raltario.Salam.Fragments.Matching

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.util.Log
import android.view.View
import com.alvovia.dropletsdk.Services.LocationService

internal class LocationPermissionClickListener(private val fragment: LocationPermissionFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val result: Int = ContextCompat.checkSelfPermission(
            fragment.requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // The check only decides whether to log; the request below is made in every case, whether
        // permission is granted or not.
        if (result == PackageManager.PERMISSION_DENIED) {
            Log.d("DropletDebug", "Location permission is denied!")
        }
        fragment.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            LocationService.REQUEST_LOCATION_PERMISSION
        )
    }
}
