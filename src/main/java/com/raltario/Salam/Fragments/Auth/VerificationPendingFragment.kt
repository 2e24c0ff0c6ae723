/*
 * Shows the waiting screen reached from VerificationFragment and listens for verification
 * broadcasts while its view exists. One receiver, created with the fragment, is registered in
 * onViewCreated for VerificationBroadcast.verificationAction and unregistered in onDestroyView, so
 * broadcasts only reach it between those two calls. A back press moves the whole task to the
 * background.
 */
package com.raltario.Salam.Fragments.Auth

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.VerificationBroadcast
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Fragments.BackPressHandler

class VerificationPendingFragment: SlideUpFragment(), BackPressHandler {

    /**
     * The same receiver object must be passed to both register and unregister for the pair to
     * match.
     */
    private val statusReceiver: BroadcastReceiver = VerificationStatusReceiver(this)

    override fun onBackPressed(): Boolean {
        activity?.moveTaskToBack(true)
        return true
    }

    override fun onDestroyView() {
        activity?.let { host ->
            host.applicationContext?.let {
                // Unregistering here pairs with onViewCreated, so a recreated view registers the
                // receiver again without leaving a duplicate.
                LocalBroadcastManager.getInstance(it).unregisterReceiver(statusReceiver)
            }
        }

        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_verification_pending, container, false)

        val editProfileButton = view.findViewById<Button>(ViewIds.editProfileButton)
        editProfileButton.setOnClickListener(PendingEditProfileClickListener(view))

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { host ->
            host.applicationContext?.let {
                // The receiver is registered with the application context's LocalBroadcastManager,
                // which is the same instance onDestroyView unregisters from.
                LocalBroadcastManager.getInstance(it).registerReceiver(statusReceiver, IntentFilter(VerificationBroadcast.verificationAction))
            }
        }
    }

}
