// Stand-in for Google Play services location (play-services-location, not served). The fused
// provider lives in Google Play services; here it hands on to android.location.LocationManager:
// updates come from the providers the request's priority allows (GPS and network for high
// accuracy, network for balanced/low power, passive for no power), starting with the freshest
// fix the device already holds.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        removeLocationUpdates(callback);
        Looper target = looper != null ? looper : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        synchronized (listeners) {
            listeners.put(callback, listener);
        }

        for (String provider : providersFor(request.getPriority())) {
            if (!manager.getAllProviders().contains(provider) || !manager.isProviderEnabled(provider)) continue;
            // Only the interval is passed on and the fastest interval is ignored, so fixes never
            // come faster than the interval; the fused provider can deliver as often as the
            // fastest interval when other apps ask for fixes.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, target);
        }
        // The fused cache is shared by all clients, whatever provider made the fix.
        Location freshest = null;
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (freshest == null || last.getTime() > freshest.getTime())) freshest = last;
        }
        if (freshest != null) {
            Location first = freshest;
            new Handler(target).post(() -> {
                boolean active;
                synchronized (listeners) {
                    active = listeners.get(callback) == listener;
                }
                if (active) listener.onLocationChanged(first);
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private static List<String> providersFor(int priority) {
        List<String> providers = new ArrayList<>();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
            providers.add(LocationManager.NETWORK_PROVIDER);
        } else if (priority == LocationRequest.PRIORITY_NO_POWER) {
            providers.add(LocationManager.PASSIVE_PROVIDER);
        } else {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }
}
