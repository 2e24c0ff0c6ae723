/*
 * On each broadcast, asks the matching fragment to refresh its profile-hidden view; the receiver
 * keeps no state besides the fragment.
 */
package com.raltario.Salam.Fragments.Matching

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UserSettingsUpdateReceiver(private val fragment : MatchingFragment) : BroadcastReceiver()
{
    override fun onReceive(context : Context?, intent : Intent?)
    {
        // The intent is ignored. Fragment view is null before creation or after destruction.
        fragment.updateProfileHiddenView(fragment.view)
    }
}
