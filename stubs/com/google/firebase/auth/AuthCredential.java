// Stand-in for Firebase Authentication (firebase-auth, not served): a credential handed to
// FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public abstract class AuthCredential {
    /** The provider id, e.g. "phone" or "facebook.com". */
    public abstract String getProvider();
}
