// Stand-in for Firebase's common exceptions (firebase-common, not served): a request failed for
// want of network. The stand-ins work in-process and never raise it; callers may still catch it.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
