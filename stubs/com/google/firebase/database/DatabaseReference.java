// Stand-in for the Firebase Realtime Database (not served): a location to read and write.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(Repo repo, String path) {
        super(repo, path);
    }

    public DatabaseReference child(String pathString) { return new DatabaseReference(repo, Repo.join(path, pathString)); }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(repo, path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
    }

    public String getKey() { return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1); }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() { return child(repo.pushId()); }

    /**
     * Values other than maps, lists, strings, numbers, booleans or enums throw DatabaseException
     * here; the real client also writes plain Java objects.
     */
    public Task<Void> setValue(Object value) { return write(Collections.singletonMap("", value), null); }

    public void setValue(Object value, CompletionListener listener) { write(Collections.singletonMap("", value), listener); }

    /** Keys are paths relative to this location ("a/b/c"); a null value deletes. All are applied together. */
    public Task<Void> updateChildren(Map<String, Object> update) { return write(update, null); }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) { write(update, listener); }

    public Task<Void> removeValue() { return setValue(null); }

    public void removeValue(CompletionListener listener) { setValue(null, listener); }

    /** The handler runs at once on the calling thread (again if the value changed meanwhile); onComplete is posted. */
    public void runTransaction(Transaction.Handler handler) { repo.transaction(this, handler); }

    /**
     * Applied to the local tree at once; listeners' events and then the completion follow on the main looper.
     * Writes complete offline too (see FirebaseDatabase.goOffline).
     */
    private Task<Void> write(Map<String, ?> relative, CompletionListener listener) {
        long now = System.currentTimeMillis();
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : relative.entrySet()) {
            values.put(Repo.checkWritable(Repo.join(path, e.getKey())), Repo.normalize(e.getValue(), now));
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        repo.write(values, () -> {
            // Always reports success: no security rules are checked, whereas the real server can
            // refuse a write.
            if (listener != null) listener.onComplete(null, this);
            source.setResult(null);
        });
        return source.getTask();
    }

    @Override
    public String toString() { return "/" + path; }
}
