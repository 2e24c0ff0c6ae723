/*
 * Reloads the held settings fragment's settings on every broadcast received, whatever the intent
 * holds.
 */
package com.raltario.Salam.Fragments.Settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SettingsUpdateReceiver(private val fragment: SettingsFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        fragment.loadSettings()
    }
}
