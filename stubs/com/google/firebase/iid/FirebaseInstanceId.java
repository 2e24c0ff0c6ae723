// Stand-in for Firebase Instance ID (firebase-iid, not served): gives this app instance a
// generated token, kept for the life of the process.
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 11; i++) builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        builder.append(":APA91b");
        for (int i = 0; i < 134; i++) builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        token = builder.toString();
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The token is never null here and no server knows it, while Firebase's getToken may return
     * null until registration finishes.
     */
    public String getToken() {
        return token;
    }
}
