// Stand-in for the Firebase Realtime Database (not served): thrown for a value or path the database cannot hold.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
