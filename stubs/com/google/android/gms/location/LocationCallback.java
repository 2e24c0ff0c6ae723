// Stand-in for Google Play services location (play-services-location, not served): receives
// fixes requested from FusedLocationProviderClient.
package com.google.android.gms.location;

/**
 * There is no onLocationAvailability here, which the real LocationCallback also offers.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
