/*
 * Privacy-policy step of sign-in, with the policy page loaded in a WebView. Disagreeing or
 * pressing back opens a confirmation dialog whose target is this fragment, under requestCode.
 * Results arrive through ItemSelectionListener: onItemReselected records acceptance and routes
 * onward, and onItemUnselected logs out.
 */
package com.raltario.Salam.Fragments.Auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.Fragments.ItemSelectionListener
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.BackPressHandler
import java.util.Date

class PrivacyFragment: SlideUpFragment(), BackPressHandler, ItemSelectionListener {

    /**
     * Request code passed with setTargetFragment for the disagree dialog.
     */
    val requestCode = 392

    /**
     * Back always opens the disagree dialog and is always consumed.
     */
    override fun onBackPressed(): Boolean {
        showDisagreeAlert()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_privacy, container, false)

        val privacyClickListener = PrivacyDisagreeListener(this)
        view.findViewById<Button>(ViewIds.disagreeButton).setOnClickListener(privacyClickListener)
        view.findViewById<Button>(ViewIds.agreeButton).setOnClickListener(PrivacyAgreeAlertListener(this))

        view.findViewById<WebView>(ViewIds.webView).webViewClient = PrivacyWebViewClient(view)
        view.findViewById<WebView>(ViewIds.webView).loadUrl(getString(R.string.PRIVACY_URL))

        return view
    }

    /**
     * Stamps acceptance with the current time. An incomplete setup then goes to name entry, a user
     * with no images goes to picture entry, and otherwise login completes. Both navigations pop
     * back to loginFragment without removing it, since inclusive is false.
     */
    override fun onItemReselected(position: Int) {
        val user = AuthService.currentUser
        // Nothing is recorded unless the signed-in user is a CustomUser.
        val customUser = user as? CustomUser ?: return

        customUser.privacyAcceptedDate = Date()
        if (!customUser.userSetupComplete()) {
            val navBuilder = NavOptions.Builder()
            navBuilder.setPopUpTo(R.id.loginFragment, false)
            val navOptions = navBuilder.build()

            findNavController().navigate(R.id.toNameEntryFragment, null, navOptions)
        } else if (customUser.images.size == 0) {
            val navBuilder = NavOptions.Builder()
            navBuilder.setPopUpTo(R.id.loginFragment, false)
            val navOptions = navBuilder.build()

            findNavController().navigate(R.id.pictureEntryFragment, null, navOptions)
        } else {
            AuthService.listener?.didLogin()
        }
    }


    override fun onItemUnselected(position: Int) {
        AuthService.logout(null)
    }

    fun showDisagreeAlert() {
        val disagreeAlertDialog = AlertDialogFragment.newInstance(
            getString(R.string.PRIVACY_DISAGREE_ALERT_TITLE),
            getString(R.string.PRIVACY_DISAGREE_ALERT_MESSAGE),
            null,
            getString(R.string.PRIVACY_DISAGREE_ALERT_DISAGREE_BUTTON),
            getString(R.string.PRIVACY_DISAGREE_ALERT_CANCEL_BUTTON)
        )

        disagreeAlertDialog.setTargetFragment(this, requestCode)
        disagreeAlertDialog.show(parentFragmentManager, "DisagreeAlertDialogFragment")
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
