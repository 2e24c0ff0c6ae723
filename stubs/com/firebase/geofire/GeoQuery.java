// Stand-in for GeoFire (served jar is empty): the keys of a GeoFire node within a radius of a point.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the whole node while it has listeners and re-evaluates on every change there, so keys arriving later
 * enter too. Events run on the main looper; keys entering together come nearest first.
 */
public class GeoQuery {
    private final GeoFire geoFire;
    private GeoLocation center;
    private double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    private Map<String, GeoLocation> all; // null until the node's data has arrived
    private final Map<String, GeoLocation> inside = new LinkedHashMap<>();
    private boolean readyPending = true;

    private final ValueEventListener dataListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Map<String, GeoLocation> locations = new HashMap<>();
            for (DataSnapshot child : snapshot.getChildren()) {
                Object l = child.child("l").getValue();
                if (l instanceof List && ((List<?>) l).size() == 2 && ((List<?>) l).get(0) instanceof Number && ((List<?>) l).get(1) instanceof Number) {
                    locations.put(child.getKey(), new GeoLocation(((Number) ((List<?>) l).get(0)).doubleValue(), ((Number) ((List<?>) l).get(1)).doubleValue()));
                }
            }
            all = locations;
            update();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            for (GeoQueryEventListener listener : new ArrayList<>(listeners)) listener.onGeoQueryError(error);
        }
    };

    GeoQuery(GeoFire geoFire, GeoLocation center, double radius) {
        this.geoFire = geoFire;
        this.center = center;
        this.radius = radius;
    }

    public synchronized void addGeoQueryEventListener(GeoQueryEventListener listener) {
        if (listeners.contains(listener)) throw new IllegalArgumentException("Added the same listener twice to a GeoQuery!");
        listeners.add(listener);
        if (listeners.size() == 1) {
            readyPending = true;
            geoFire.getDatabaseReference().addValueEventListener(dataListener);
        } else if (all != null) {
            List<Map.Entry<String, GeoLocation>> current = new ArrayList<>(inside.entrySet());
            post(() -> {
                if (!listeners.contains(listener)) return;
                for (Map.Entry<String, GeoLocation> e : current) listener.onKeyEntered(e.getKey(), e.getValue());
                listener.onGeoQueryReady();
            });
        }
    }

    /**
     * Only all listeners at once can be removed here, while GeoFire's GeoQuery also has
     * removeGeoQueryEventListener for a single listener.
     */
    public synchronized void removeAllListeners() {
        listeners.clear();
        geoFire.getDatabaseReference().removeEventListener(dataListener);
        all = null;
        inside.clear();
    }

    /**
     * The center can only be read here: there is no setCenter or setLocation, unlike GeoFire's
     * GeoQuery, so watching another point needs a new query.
     */
    public synchronized GeoLocation getCenter() { return center; }

    public synchronized double getRadius() { return radius; }

    /** Keys now outside exit, keys now inside enter, then onGeoQueryReady (all on the main looper). */
    public synchronized void setRadius(double radius) {
        this.radius = radius;
        readyPending = true;
        post(this::update);
    }

    /** Works out the changes under the lock, then tells each listener still attached. */
    private void update() {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            if (all == null || listeners.isEmpty()) return;
            for (String key : new ArrayList<>(inside.keySet())) {
                GeoLocation location = all.get(key);
                if (location == null || GeoFire.distance(center, location) > radius) {
                    inside.remove(key);
                    events.add(tell(l -> l.onKeyExited(key)));
                } else if (!location.equals(inside.get(key))) {
                    inside.put(key, location);
                    events.add(tell(l -> l.onKeyMoved(key, location)));
                }
            }
            List<Map.Entry<String, GeoLocation>> entering = new ArrayList<>();
            for (Map.Entry<String, GeoLocation> e : all.entrySet()) {
                if (!inside.containsKey(e.getKey()) && GeoFire.distance(center, e.getValue()) <= radius) entering.add(e);
            }
            entering.sort(Comparator.comparingDouble(e -> GeoFire.distance(center, e.getValue())));
            for (Map.Entry<String, GeoLocation> e : entering) {
                inside.put(e.getKey(), e.getValue());
                events.add(tell(l -> l.onKeyEntered(e.getKey(), e.getValue())));
            }
            if (readyPending) {
                readyPending = false;
                events.add(tell(GeoQueryEventListener::onGeoQueryReady));
            }
        }
        events.forEach(Runnable::run);
    }

    private Runnable tell(java.util.function.Consumer<GeoQueryEventListener> event) {
        List<GeoQueryEventListener> targets = new ArrayList<>(listeners);
        return () -> {
            for (GeoQueryEventListener l : targets) {
                boolean attached;
                synchronized (this) {
                    attached = listeners.contains(l);
                }
                if (attached) event.accept(l);
            }
        };
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
