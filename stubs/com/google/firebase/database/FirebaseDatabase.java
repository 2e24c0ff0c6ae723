// Stand-in for the Firebase Realtime Database (not served): one in-process database per app.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /**
     * Memory only: the data is lost when the process ends and is shared with no other device.
     */
    private final Repo repo = new Repo();

    private FirebaseDatabase() {
    }

    /** Connects on first use, as the real client does; .info/connected turns true once the main looper runs. */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.repo.setOnline(true);
        }
        return instance;
    }

    public DatabaseReference getReference() { return new DatabaseReference(repo, ""); }

    public DatabaseReference getReference(String path) { return new DatabaseReference(repo, Repo.normalizePath(path)); }

    /** Reads, writes and events carry on offline (the local cache); only .info/connected follows these two. */
    public void goOnline() { repo.setOnline(true); }

    public void goOffline() { android.util.Log.i("FirebaseDatabase", "goOffline: the database works on its local cache"); repo.setOnline(false); }
}
