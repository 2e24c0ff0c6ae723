// Stand-in for the Firebase Realtime Database (not served): an error handed to listeners and completions.
package com.google.firebase.database;

public class DatabaseError {
    /**
     * Carries a message only; the real class also has getCode and toException.
     */
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    /** A transaction handler that threw ends with this error. */
    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n" + e);
    }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "DatabaseError: " + message; }
}
