// Stand-in for the Firebase Realtime Database (not served): a location with optional order, bounds and limit.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final Repo repo;
    final String path;
    private final String orderBy; // null (by key), "$key" or a child path
    private final Object start;
    private final Object end;
    private final int limit; // limitToLast; 0: none

    Query(Repo repo, String path) {
        this(repo, path, null, null, null, 0);
    }

    private Query(Repo repo, String path, String orderBy, Object start, Object end, int limit) {
        this.repo = repo;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    /**
     * May follow another orderBy call and replace it, where the real Query throws
     * IllegalArgumentException.
     */
    public Query orderByKey() { return new Query(repo, path, "$key", start, end, limit); }

    public Query orderByChild(String childPath) { return new Query(repo, path, Repo.normalizePath(childPath), start, end, limit); }

    /**
     * Only string bounds; the real Query also takes numbers, booleans and a key to break ties.
     */
    public Query startAt(String value) { return new Query(repo, path, orderBy, value, end, limit); }

    public Query endAt(String value) { return new Query(repo, path, orderBy, start, value, limit); }

    /**
     * A limit of 0 or less means no limit here; the real limitToLast throws
     * IllegalArgumentException for it.
     */
    public Query limitToLast(int limit) { return new Query(repo, path, orderBy, start, end, limit); }

    public DatabaseReference getRef() { return new DatabaseReference(repo, path); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.attach(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) { repo.once(this, listener); }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.attach(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) { repo.detach(this, listener); }

    public void removeEventListener(ChildEventListener listener) { repo.detach(this, listener); }

    boolean loadsAll() { return orderBy == null && start == null && end == null && limit == 0; }

    /** What this query sees of the node at its path: the children in query order within bounds and limit, or null. */
    @SuppressWarnings("unchecked")
    Object view(Object node) {
        if (loadsAll()) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> list = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> Repo.KEYS.compare(a.getKey(), b.getKey());
        list.sort(byIndex() ? byKey : ((Comparator<Map.Entry<String, Object>>) (a, b) -> Repo.compareValues(index(a), index(b))).thenComparing(byKey));
        list.removeIf(e -> (start != null && compareTo(e, start) < 0) || (end != null && compareTo(e, end) > 0));
        if (limit > 0 && list.size() > limit) list = list.subList(list.size() - limit, list.size());
        if (list.isEmpty()) return null;
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list) view.put(e.getKey(), e.getValue());
        return view;
    }

    private boolean byIndex() { return orderBy == null || orderBy.equals("$key"); }

    private Object index(Map.Entry<String, Object> e) {
        return Repo.at(e.getValue(), orderBy);
    }

    private int compareTo(Map.Entry<String, Object> e, Object bound) {
        return byIndex() ? Repo.KEYS.compare(e.getKey(), String.valueOf(bound)) : Repo.compareValues(index(e), bound);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Query)) return false;
        Query q = (Query) o;
        return repo == q.repo && path.equals(q.path) && Objects.equals(orderBy, q.orderBy) && Objects.equals(start, q.start)
                && Objects.equals(end, q.end) && limit == q.limit;
    }

    @Override
    public int hashCode() { return Objects.hash(path, orderBy, start, end, limit); }
}
