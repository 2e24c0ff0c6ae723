package com.raltario.Salam.Fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ProfileUpdateReceiver(private val f: ProfileMenuFragment): BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Any broadcast, whatever its action or extras, rebinds all the user info.
        f.bindUserInfo(f.view)
    }
}
