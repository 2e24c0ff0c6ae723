// Stand-in for Firebase Authentication (firebase-auth, not served). No SMS gateway here: each
// verification generates a 6-digit code and logs it (tag "FirebaseAuth") as the SMS would reach
// the phone, then calls onCodeSent. A credential made from that verification id and code signs in.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";

    private static PhoneAuthProvider instance;

    private final SecureRandom random = new SecureRandom();
    /** verification id -> {phone number, code} of each code sent in this process */
    private final Map<String, String[]> sentCodes = new ConcurrentHashMap<>();

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, executor, callbacks, null);
    }

    /**
     * timeout, unit and forceResendingToken are ignored, and onVerificationCompleted is never
     * called, whereas the real provider may verify instantly or by auto-retrieval and calls
     * onCodeAutoRetrievalTimeOut once the timeout passes.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        final String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s()-]", "");
        // Delivered later, as the verification service answers, on the given executor.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!number.matches("\\+[1-9][0-9]{6,14}")) {
                executor.execute(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                        "ERROR_INVALID_PHONE_NUMBER",
                        "The format of the phone number provided is incorrect. Please enter the phone number in E.164 format.")));
                return;
            }
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            String verificationId = UUID.randomUUID().toString();
            // Entries are never removed, so a verification id and its code stay valid for the life
            // of the process, unlike real verification codes, which expire.
            sentCodes.put(verificationId, new String[]{number, code});
            Log.i("FirebaseAuth", "SMS to " + number + ": " + code + " is your verification code.");
            executor.execute(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        });
    }

    /** The phone number the credential verifies; throws when its id or code does not match. */
    String verifiedPhoneNumber(PhoneAuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
        String[] sent = credential.getVerificationId() == null ? null : sentCodes.get(credential.getVerificationId());
        if (sent == null) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid.");
        }
        if (!sent[1].equals(credential.getSmsCode())) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid. Please resend the verification code sms and be sure use the verification code provided by the user.");
        }
        return sent[0];
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
