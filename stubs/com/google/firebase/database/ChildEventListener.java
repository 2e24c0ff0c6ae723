// Stand-in for the Firebase Realtime Database (not served): listener for the children of a location.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /** Never raised here: no caller acts on a move. */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /**
     * Never called here; no read is ever refused.
     */
    void onCancelled(DatabaseError error);
}
