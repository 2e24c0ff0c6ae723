/*
 * Makes the matching fragment reload its profile image on each broadcast; the receiver holds
 * nothing but the fragment.
 */
package com.raltario.Salam.Fragments.Matching

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ProfileImageUpdateReceiver(private val fragment : MatchingFragment) : BroadcastReceiver()
{
    override fun onReceive(context : Context?, intent : Intent?)
    {
        // The intent is ignored, and the view is null when the fragment has none.
        fragment.loadProfileImage(fragment.view)
    }
}
