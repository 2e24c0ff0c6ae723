// Stand-in for GeoFire (served jar is empty): events of a query around a point.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseError;

public interface GeoQueryEventListener {
    void onKeyEntered(String key, GeoLocation location);

    void onKeyExited(String key);

    void onKeyMoved(String key, GeoLocation location);

    /** After the first data and again after each setRadius, once the keys inside have been reported. */
    void onGeoQueryReady();

    void onGeoQueryError(DatabaseError error);
}
