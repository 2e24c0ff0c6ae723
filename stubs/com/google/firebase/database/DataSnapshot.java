// Stand-in for the Firebase Realtime Database (not served): an immutable copy of the data at a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node; // null, Boolean, Long, Double, String or a Map in child order (never mutated)

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() { return ref.getKey(); }

    public DatabaseReference getRef() { return ref; }

    public boolean exists() { return node != null; }

    /** Null, Boolean, Long (integral numbers), Double, String, a HashMap or, for keys 0..n, an ArrayList. */
    public Object getValue() { return Repo.toJava(node); }

    /** No priorities are kept, so the export format is the plain value. */
    public Object getValue(boolean useExportFormat) { return getValue(); }

    /**
     * Converts only to boxes, numbers and instances of the type: the real method also maps values
     * onto plain Java classes by their fields, which throws here.
     */
    public <T> T getValue(Class<T> valueType) { return Repo.as(getValue(), valueType); }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Repo.at(node, Repo.normalizePath(path)));
    }

    public boolean hasChild(String path) { return child(path).exists(); }

    public boolean hasChildren() { return node instanceof Map; }

    public long getChildrenCount() { return node instanceof Map ? ((Map<?, ?>) node).size() : 0; }

    /** In the order of the query (by key for a plain reference). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() { return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }"; }
}
