// Stand-in for Google Play services location (play-services-location, not served): the device's
// location settings satisfy the request.
package com.google.android.gms.location;

/**
 * There is no getLocationSettingsStates here, which the real response offers.
 */
public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
