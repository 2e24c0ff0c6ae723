// Stand-in for Firebase Authentication (firebase-auth, not served): turns a Facebook access token
// into a credential for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new FacebookAuthCredential(accessToken);
    }

    static final class FacebookAuthCredential extends AuthCredential {
        final String accessToken;

        FacebookAuthCredential(String accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        public String getProvider() {
            return PROVIDER_ID;
        }
    }
}
