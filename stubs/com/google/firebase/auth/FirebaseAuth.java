// Stand-in for Firebase Authentication (firebase-auth, not served): signs in with phone or
// Facebook credentials (one uid per phone number or Facebook token, stable within the process),
// tells auth-state listeners on registration and on each change of user, and signs out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    /** "provider:account" -> uid */
    private final Map<String, String> uids = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Held in memory only, so every process starts signed out, unlike the real client, which keeps
     * the signed-in user across app restarts.
     */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            try {
                FirebaseUser user = userFor(credential);
                setCurrentUser(user);
                source.setResult(() -> user);
            } catch (FirebaseAuthException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public void signOut() {
        setCurrentUser(null);
    }

    private FirebaseUser userFor(AuthCredential credential) throws FirebaseAuthException {
        if (credential instanceof PhoneAuthCredential) {
            String phone = PhoneAuthProvider.getInstance().verifiedPhoneNumber((PhoneAuthCredential) credential);
            return new FirebaseUser(uidFor(PhoneAuthProvider.PROVIDER_ID + ":" + phone), PhoneAuthProvider.PROVIDER_ID, phone);
        }
        if (credential instanceof FacebookAuthProvider.FacebookAuthCredential) {
            String token = ((FacebookAuthProvider.FacebookAuthCredential) credential).accessToken;
            if (token == null || token.isEmpty()) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                        "The supplied auth credential is malformed or has expired.");
            }
            // Any non-empty token is accepted without asking Facebook, and each distinct token
            // gets its own uid, whereas the real service gives every token of one Facebook account
            // the same user.
            return new FirebaseUser(uidFor(FacebookAuthProvider.PROVIDER_ID + ":" + token), FacebookAuthProvider.PROVIDER_ID, null);
        }
        throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is malformed or has expired.");
    }

    /**
     * Uids live only in this map, so the same phone number gets a new uid in the next process; the
     * real service keeps a user's uid.
     */
    private synchronized String uidFor(String account) {
        String uid = uids.get(account);
        if (uid == null) {
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 28; i++) builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
            uid = builder.toString();
            uids.put(account, uid);
        }
        return uid;
    }

    /** Listeners hear of a change of user (sign-in as another user, or sign-out), not of a repeat. */
    private void setCurrentUser(FirebaseUser user) {
        FirebaseUser previous = currentUser;
        currentUser = user;
        String before = previous == null ? null : previous.getUid();
        String after = user == null ? null : user.getUid();
        if (before == null ? after == null : before.equals(after)) return;
        for (AuthStateListener listener : listeners) {
            mainHandler.post(() -> {
                if (listeners.contains(listener)) listener.onAuthStateChanged(this);
            });
        }
    }
}
