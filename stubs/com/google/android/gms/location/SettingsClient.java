// Stand-in for Google Play services location (play-services-location, not served): checks the
// device's location settings through android.location.LocationManager. When location is off it
// fails with a ResolvableApiException whose resolution opens the location settings screen.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    /** LocationSettingsStatusCodes.RESOLUTION_REQUIRED */
    private static final int RESOLUTION_REQUIRED = 6;

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean needsPrecise = false;
        boolean needsAny = false;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            needsPrecise |= locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
            needsAny |= locationRequest.getPriority() != LocationRequest.PRIORITY_NO_POWER;
        }
        boolean gps = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean satisfied = needsPrecise ? gps : !needsAny || gps || network;
        if (satisfied) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        // The settings screen sets no result, so startResolutionForResult gets RESULT_CANCELED
        // even when the user turns location on; the real in-app dialog returns RESULT_OK when
        // accepted.
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(RESOLUTION_REQUIRED, "RESOLUTION_REQUIRED", resolution)));
    }
}
