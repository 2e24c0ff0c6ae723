// Stand-in for the Firebase Realtime Database (not served): the in-process JSON tree, its listeners and events.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * A node is null, Boolean, Long, Double, String or a TreeMap of children in key order (never empty).
 * Maps are copied on write, never changed, so a snapshot keeps the data it was made with.
 * Events, completions and transaction results are posted to the main looper, in the order of the writes.
 */
final class Repo {
    /** Firebase key order: 32-bit integer keys first, by value; then the other keys as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };
    private static final Object INITIAL = new Object();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private Object root;
    /**
     * Only .info/connected exists; other .info paths, such as serverTimeOffset, read as missing
     * here, unlike the real client.
     */
    private Object info = put(null, new String[] {".info", "connected"}, 0, false); // .info is kept apart from the data
    private boolean online;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private long lastPushTime;
    private final int[] lastPushRandom = new int[12];

    private static final class Registration {
        final Query query;
        final Object listener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    // ---- connection

    synchronized void setOnline(boolean on) {
        online = on;
        if (on) post(() -> setConnected(true)); // connecting takes a moment
        else setConnected(false);
    }

    private synchronized void setConnected(boolean connected) {
        if (connected && !online) return;
        if (!Objects.equals(get(".info/connected"), connected)) {
            put(".info/connected", connected);
            raise(Collections.singleton(".info/connected"));
        }
    }

    // ---- reads and listeners

    synchronized void attach(Query query, Object listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        List<Runnable> events = new ArrayList<>();
        r.last = events(r, INITIAL, query.view(get(query.path)), events, events);
        post(events);
    }

    synchronized void once(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(query.getRef(), query.view(get(query.path)));
        post(() -> listener.onDataChange(snapshot));
    }

    /** Removes the listener from this query, or from every query at this path when called on a plain reference. */
    synchronized void detach(Query query, Object listener) {
        registrations.removeIf(r -> {
            boolean match = r.listener == listener && r.query.path.equals(query.path) && (query.loadsAll() || r.query.equals(query));
            if (match) r.active = false;
            return match;
        });
    }

    // ---- writes

    /** values: absolute path to normalized value (null deletes). */
    synchronized void write(Map<String, Object> values, Runnable completion) {
        for (Map.Entry<String, Object> e : values.entrySet()) put(e.getKey(), e.getValue());
        raise(values.keySet());
        post(completion);
    }

    void transaction(DatabaseReference ref, Transaction.Handler handler) {
        while (true) {
            Object before;
            synchronized (this) {
                before = get(ref.path);
            }
            Transaction.Result result;
            Object after;
            try {
                // The handler starts from the local value, whereas the real client may first call
                // it with null before it has the server's value, then again.
                result = handler.doTransaction(new MutableData(toJava(before)));
                after = result.success ? normalize(result.data.getValue(), System.currentTimeMillis()) : null;
            } catch (RuntimeException e) {
                post(() -> handler.onComplete(DatabaseError.fromException(e), false, null));
                return;
            }
            synchronized (this) {
                if (!result.success) {
                    DataSnapshot current = new DataSnapshot(ref, before);
                    post(() -> handler.onComplete(null, false, current));
                    return;
                }
                if (!Objects.equals(get(ref.path), before)) continue; // changed meanwhile: run again
                put(ref.path, after);
                raise(Collections.singleton(ref.path));
                DataSnapshot committed = new DataSnapshot(ref, after);
                post(() -> handler.onComplete(null, true, committed));
                return;
            }
        }
    }

    /** Twenty characters: the time in ms (8), then 12 random ones, incremented within one millisecond. */
    synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i > 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            lastPushRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(id);
    }

    // ---- tree

    private Object get(String path) {
        return at(path.startsWith(".info") ? info : root, path);
    }

    private void put(String path, Object value) {
        String[] segments = path.isEmpty() ? new String[0] : path.split("/");
        if (path.startsWith(".info")) info = put(info, segments, 0, value);
        else root = put(root, segments, 0, value);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = put(map.get(segments[i]), segments, i + 1, value);
        if (child == null) map.remove(segments[i]);
        else map.put(segments[i], child);
        return map.isEmpty() ? null : map;
    }

    static Object at(Object node, String path) {
        if (path.isEmpty()) return node;
        for (String segment : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    // ---- events

    private void raise(Collection<String> paths) {
        List<Runnable> childEvents = new ArrayList<>(), valueEvents = new ArrayList<>();
        for (Registration r : registrations) {
            boolean touched = false;
            for (String p : paths) touched |= related(r.query.path, p);
            if (touched) r.last = events(r, r.last, r.query.view(get(r.query.path)), childEvents, valueEvents);
        }
        childEvents.addAll(valueEvents);
        post(childEvents);
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /** Adds the events from old to now (INITIAL: everything is new) and returns now. */
    @SuppressWarnings("unchecked")
    private static Object events(Registration r, Object old, Object now, List<Runnable> childEvents, List<Runnable> valueEvents) {
        DatabaseReference ref = r.query.getRef();
        if (r.listener instanceof ValueEventListener) {
            ValueEventListener listener = (ValueEventListener) r.listener;
            if (old == INITIAL || !Objects.equals(old, now)) {
                DataSnapshot snapshot = new DataSnapshot(ref, now);
                valueEvents.add(() -> { if (r.active) listener.onDataChange(snapshot); });
            }
            return now;
        }
        ChildEventListener listener = (ChildEventListener) r.listener;
        Map<String, Object> before = old instanceof Map ? (Map<String, Object>) old : Collections.emptyMap();
        Map<String, Object> after = now instanceof Map ? (Map<String, Object>) now : Collections.emptyMap();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (after.containsKey(e.getKey())) continue;
            DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            childEvents.add(() -> { if (r.active) listener.onChildRemoved(snapshot); });
        }
        for (int pass = 0; pass < 2; pass++) { // added, then changed
            String previous = null;
            for (Map.Entry<String, Object> e : after.entrySet()) {
                String prev = previous;
                previous = e.getKey();
                boolean added = !before.containsKey(e.getKey());
                if (pass == 0 ? !added : (added || Objects.equals(before.get(e.getKey()), e.getValue()))) continue;
                DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                if (pass == 0) childEvents.add(() -> { if (r.active) listener.onChildAdded(snapshot, prev); });
                else childEvents.add(() -> { if (r.active) listener.onChildChanged(snapshot, prev); });
            }
        }
        return now;
    }

    private static void post(List<Runnable> events) {
        if (!events.isEmpty()) post(() -> events.forEach(Runnable::run));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- values and paths

    static String normalizePath(String path) {
        StringBuilder out = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(segment);
        }
        return out.toString();
    }

    static String join(String base, String relative) {
        String rel = normalizePath(relative);
        return base.isEmpty() ? rel : rel.isEmpty() ? base : base + "/" + rel;
    }

    static String checkWritable(String path) {
        if (!path.isEmpty()) for (String segment : path.split("/")) checkKey(segment);
        return path;
    }

    private static String checkKey(String key) {
        // Control characters and keys over 768 bytes pass here, though the real database rejects
        // them.
        if (key.isEmpty() || key.matches(".*[./#$\\[\\]].*")) {
            throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
        }
        return key;
    }

    /** A caller's value as a node: numbers to Long (integral) or Double, enums by name, lists keyed 0..n. */
    static Object normalize(Object value, long now) {
        if (value == null || value instanceof Boolean || value instanceof String) return value;
        if (value instanceof Number) {
            if (!(value instanceof Double || value instanceof Float)) {
                return ((Number) value).longValue();
            }
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (value instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) value;
            // Resolved at once with this device's clock, whereas the real server fills in its own
            // time; other server values, such as increment, fail the key check below on ".sv" and
            // throw.
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return now;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Map keys must be strings");
                Object child = normalize(e.getValue(), now);
                if (child != null) map.put(checkKey((String) e.getKey()), child);
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object child = normalize(item, now);
                if (child != null) map.put(String.valueOf(i), child);
                i++;
            }
        } else {
            throw new DatabaseException("Cannot store a " + value.getClass().getName() + " (callers write maps, lists, strings, numbers, booleans)");
        }
        return map.isEmpty() ? null : map;
    }

    /** A node as callers read it: maps as (Linked)HashMaps in child order; keys 0..n filled more than half as an ArrayList. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer i = intKey((String) key);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) list.set(intKey((String) e.getKey()), toJava(e.getValue()));
            return list;
        }
        // A LinkedHashMap in child order; the real getValue returns a HashMap, whose iteration
        // order is not defined.
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toJava(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T as(Object value, Class<T> type) {
        if (value == null) return null;
        Class<?> boxed = type == boolean.class ? Boolean.class : type == long.class ? Long.class : type == int.class ? Integer.class
                : type == double.class ? Double.class : type == float.class ? Float.class : type;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (boxed == Long.class) return (T) Long.valueOf(n.longValue());
            if (boxed == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (boxed == Double.class) return (T) Double.valueOf(n.doubleValue());
            if (boxed == Float.class) return (T) Float.valueOf(n.floatValue());
        }
        if (boxed.isInstance(value)) return (T) value;
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : Boolean.FALSE.equals(v) ? 1 : Boolean.TRUE.equals(v) ? 2 : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }
}
