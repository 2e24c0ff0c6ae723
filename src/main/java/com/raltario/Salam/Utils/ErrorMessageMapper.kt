/*
 * Maps a Throwable from Firebase calls to a short user-facing message. getErrorMessage rethrows
 * the error so the catch clauses pick a branch by exception type. For the two auth exception types
 * it then branches on errorCode, and unmatched codes and other Exceptions fall back to a generic
 * message.
 */
package com.raltario.Salam.Utils

import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException

object ErrorMessageMapper {
    fun getErrorMessage(error: Throwable?): String {
        if (error == null) {
            return "An unknown error occurred"
        }

        try {
            // Throwing inside try makes the catch list act as a type switch; a Throwable that is
            // not an Exception is not caught here and propagates to the caller.
            throw error
        } catch (e: FirebaseNetworkException){
            return "Network error."
        } catch (e: FirebaseAuthInvalidCredentialsException) {
            // For an expired session the exception's own localized message is shown instead of a
            // fixed string.
            return when(e.errorCode){
                "ERROR_INVALID_PHONE_NUMBER" -> "Invalid phone number"
                "ERROR_SESSION_EXPIRED" -> e.localizedMessage
                "ERROR_INVALID_VERIFICATION_CODE" -> "Invalid verification code"
                else -> "An unknown error occurred"
            }
        } catch (e: FirebaseAuthInvalidUserException) {
            return when(e.errorCode) {
                "ERROR_USER_DISABLED" -> "You account has been suspended"
                else -> "An unknown error occurred"
            }
        } catch (e: Exception){
            return "An unknown error occurred"
        }
    }
}
