/*
 * Shows the login screen with a phone-login button and terms and privacy links. Each time it
 * resumes, it checks the activity's private preferences for a stored verification ID. If one is
 * found, it jumps straight to code entry. Otherwise it may show a blocking spinner while the
 * launch activity has a match navigation pending. Activity results go to a Facebook callback
 * manager before the default handling.
 */
package com.raltario.Salam.Fragments.Auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.Navigation
import com.facebook.CallbackManager
import com.kaopiz.kprogresshud.KProgressHUD
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.Fragments.Settings.PrivacyClickListener
import com.raltario.Salam.Fragments.Settings.TermsClickListener
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

class LoginFragment : SlideUpFragment() {

    /* Lifecycle */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)

        // Navigation
        view.findViewById<Button>(ViewIds.phoneLoginButton).setOnClickListener(ToOnboardingClickListener(view))

        // Terms Buttons
        view.findViewById<Button>(ViewIds.termsButton).setOnClickListener(TermsClickListener(this, view))
        view.findViewById<Button>(ViewIds.privacyButton).setOnClickListener(PrivacyClickListener(this, view))

        return view
    }

    override fun onResume() {
        super.onResume()

        // Forward to phone entry / code verification if verification is underway
        val preferences = activity?.getPreferences(Context.MODE_PRIVATE)
        // A saved ID means a phone verification was interrupted, and the ID is passed on as the
        // "verificationID" argument.
        preferences?.getString("verificationID", null)?.let {
            val args = Bundle()
            args.putString("verificationID", it)

            // Navigate
            view?.let { Navigation.findNavController(it).navigate(R.id.toPhoneEntryFragment, args) }
            // Navigating twice in a row opens code entry with phone entry beneath it, so going
            // back from code entry lands on phone entry.
            view?.let { Navigation.findNavController(it).navigate(R.id.toCodeEntryFragment, args) }
            // Returning here skips the pending-match spinner while a verification is being
            // resumed.
            return
        }

        ((activity as? LaunchActivity)?.isPendingMatchNavigation)?.let {
            // The spinner appears only when the host is a LaunchActivity with a pending match
            // navigation; any other host shows nothing.
            if (it) showProgressHud()
        }
    }

    override fun onPause() {
        super.onPause()
        // The spinner shown in onResume is dismissed here, so it never outlives the visible
        // screen.
        progressHud?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /* State */

    private var progressHud: KProgressHUD? = null

    private val callbackManager = CallbackManager.Factory.create()
    private val facebookCallback = LoginFacebookCallback(this)

    /* Functions */

    fun showProgressHud() {
        // This guard keeps repeated calls, such as on every resume, from stacking a second HUD on
        // top of one already showing.
        if (progressHud?.isShowing() == true) {
            return
        }

        val hud = KProgressHUD.create(context)
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        // The HUD cannot be cancelled, so the user cannot dismiss it and must wait for the
        // navigation.
        hud.setCancellable(false)
        hud.show()
        progressHud = hud
    }

    /* Activity Result */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Facebook SDK sees every result first, and normal fragment handling runs after it.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
