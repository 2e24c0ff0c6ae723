/*
 * Callback that receives a phone verification outcome as a credential, a verification id or an
 * error, each nullable.
 */
package com.alvovia.dropletsdk.Services

import androidx.annotation.Keep
import com.google.firebase.auth.PhoneAuthCredential

@Keep
interface PhoneVerificationHandler {
    fun receivedPhoneVerificationResult(credential: PhoneAuthCredential?, verificationId: String?, error: Error?)
}
