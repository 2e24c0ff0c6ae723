/*
 * Listens to consent form events for a MatchingFragment: once the form finishes loading, the
 * fragment's form is shown; closing adds nothing to the base behaviour.
 */
package com.raltario.Salam.Fragments.Matching

import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentStatus

class ConsentFormHandler(private val fragment : MatchingFragment) : ConsentFormListener()
{
    override fun onConsentFormClosed(consentStatus : ConsentStatus?, userPrefersAdFree : Boolean?)
    {
        super.onConsentFormClosed(consentStatus, userPrefersAdFree)
    }

    override fun onConsentFormLoaded()
    {
        super.onConsentFormLoaded()

        // A null form from the fragment is skipped, so nothing appears.
        fragment.getConsentForm()?.show()
    }
}
