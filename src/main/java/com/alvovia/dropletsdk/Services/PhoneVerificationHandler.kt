package com.alvovia.dropletsdk.Services

import android.support.annotation.Keep
import com.google.firebase.auth.u

@Keep
interface PhoneVerificationHandler {
    fun receivedPhoneVerificationResult(credential: u?, verificationId: String?, error: Error?)
}
