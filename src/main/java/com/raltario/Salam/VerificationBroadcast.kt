/*
 * Holds the intent action used for user verification status broadcasts.
 */
package com.raltario.Salam

object VerificationBroadcast {
    val verificationAction = "com.thedropletapp.DropletSDK.broadcast.userVerificationStatusChanged"

}
