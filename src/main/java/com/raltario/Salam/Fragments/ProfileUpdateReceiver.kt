/*
 * Re-binds the menu's user info on any broadcast it is registered for, ignoring the intent's
 * action and extras.
 */
package com.raltario.Salam.Fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ProfileUpdateReceiver(private val fragment: ProfileMenuFragment): BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        fragment.bindUserInfo(fragment.view)
    }
}
