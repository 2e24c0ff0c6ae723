// Stand-in for Firebase Authentication (firebase-auth, not served): the signed-in user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String providerId;
    private final String phoneNumber;
    private String idToken;

    FirebaseUser(String uid, String providerId, String phoneNumber) {
        this.uid = uid;
        this.providerId = providerId;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** A fresh token when forced or when none was issued yet; the same one otherwise. */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh || idToken == null) {
            // Random 64 hex characters rather than the signed JWT the real service returns.
            idToken = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
