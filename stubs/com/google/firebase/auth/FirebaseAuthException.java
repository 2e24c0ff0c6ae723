// Stand-in for Firebase Authentication (firebase-auth, not served): an auth failure carrying
// Firebase's error code (e.g. "ERROR_INVALID_VERIFICATION_CODE").
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
