/*
 * Holds the action strings for the SDK's local broadcasts about login, logout, the current user,
 * its profile image, settings and subscription status. Senders and receivers must use these exact
 * strings to reach each other.
 */
package com.alvovia.dropletsdk

/**
 * Local broadcast actions the SDK sends. Receivers register for these through
 * LocalBroadcastManager.
 */
object DropletConstants {
    const val userDidLoginBroadcast = "com.thedropletapp.Droplet.userDidLogin"
    const val userDidLogoutBroadcast = "com.thedropletapp.Droplet.userDidLogout"
    const val currentUserUpdatedBroadcast = "com.thedropletapp.Droplet.currentUserUpdated"
    const val userProfileImageUpdatedBroadcast = "com.thedropletapp.Droplet.currentUserProfileImageUpdated"
    const val userSettingsUpdatedBroadcast = "com.thedropletapp.Droplet.userSettingsUpdated"
    const val subscriptionStatusUpdatedBroadcast = "com.thedropletapp.Droplet.subscriptionStatusUpdated"
}
