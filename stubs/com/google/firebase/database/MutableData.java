// Stand-in for the Firebase Realtime Database (not served): the value a transaction handler reads and replaces.
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    /** The current value as DataSnapshot.getValue() gives it (integral numbers as Long). */
    public Object getValue() { return value; }

    public void setValue(Object value) { this.value = value; }
}
