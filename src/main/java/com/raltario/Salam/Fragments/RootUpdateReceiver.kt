/*
 * On any received broadcast, asks the RootFragment to refresh its profile image using its current,
 * possibly null, view.
 */
package com.raltario.Salam.Fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class RootUpdateReceiver(private val fragment: RootFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        fragment.updateProfileImage(fragment.view)
    }
}
