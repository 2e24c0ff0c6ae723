// Stand-in for Google Play services location (play-services-location, not served): entry point to
// the settings client.
package com.google.android.gms.location;

import android.content.Context;

/**
 * There is no getFusedLocationProviderClient here, unlike the real LocationServices; the client is
 * built with its constructor.
 */
public class LocationServices {
    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
