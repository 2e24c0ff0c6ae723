// Stand-in for GeoFire (served jar is empty): key locations stored under one database node.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Each key is stored as key -> {g: geohash (10 characters), l: [latitude, longitude]}. */
public class GeoFire {
    public interface CompletionListener {
        void onComplete(String key, DatabaseError error);
    }

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final DatabaseReference ref;

    public GeoFire(DatabaseReference databaseReference) {
        this.ref = databaseReference;
    }

    public DatabaseReference getDatabaseReference() { return ref; }

    public void setLocation(String key, GeoLocation location) { setLocation(key, location, null); }

    /**
     * No priority is set on the child here, unlike GeoFire, which also stores the geohash as the
     * child's priority.
     */
    public void setLocation(String key, GeoLocation location, CompletionListener completionListener) {
        Map<String, Object> value = new HashMap<>();
        value.put("g", geoHash(location, 10));
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        ref.child(key).setValue(value, (error, r) -> {
            if (completionListener != null) completionListener.onComplete(key, error);
        });
    }

    /** Keys within radius km of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) { return new GeoQuery(this, center, radius); }

    static String geoHash(GeoLocation location, int precision) {
        double[] lat = {-90, 90}, lon = {-180, 180};
        StringBuilder hash = new StringBuilder();
        int bits = 0, value = 0;
        boolean even = true; // bits alternate, longitude first
        while (hash.length() < precision) {
            double[] range = even ? lon : lat;
            double coordinate = even ? location.longitude : location.latitude;
            double mid = (range[0] + range[1]) / 2;
            value <<= 1;
            if (coordinate > mid) {
                value |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                hash.append(BASE32.charAt(value));
                bits = 0;
                value = 0;
            }
        }
        return hash.toString();
    }

    /** Great-circle distance in km (haversine). */
    static double distance(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
