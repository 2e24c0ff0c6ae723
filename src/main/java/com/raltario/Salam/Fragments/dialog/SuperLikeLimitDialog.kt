/*
 * Shows the super-like countdown using the current user's superLikeLimitLifted time, with its own
 * layout and an upgrade button that closes the dialog.
 */
package com.raltario.Salam.Fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

class SuperLikeLimitDialog: CountdownDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Called only so the base class clears the window background; its returned view is
        // replaced by this layout.
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_super_like_limit_dialog, container, false)
        countdownLabel = view.findViewById(ViewIds.countdownLabel)

        view.findViewById<Button>(ViewIds.limitDialogUpgradeButton).setOnClickListener(SuperLikeLimitClickListener(this))
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no user or no time, the epoch default stays and the dialog closes as soon as it
        // starts.
        likeLimitLifted = AuthService.currentUser?.superLikeLimitLifted ?: likeLimitLifted
    }
}
