/*
 * Handles consent-information updates by asking the MatchingFragment to show its consent form only
 * when the request location is in the EEA or unknown and the status is still unknown; failures are
 * just logged, and the error text is not used.
 */
package com.raltario.Salam.Fragments.Matching

import android.util.Log
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

class ConsentUpdateHandler(private val fragment : MatchingFragment,
                           private val consentInformation : ConsentInformation) : ConsentInfoUpdateListener
{
    override fun onConsentInfoUpdated(consentStatus : ConsentStatus?)
    {
        // Check if should show form or not
        if (consentInformation.isRequestLocationInEeaOrUnknown() && consentStatus == ConsentStatus.UNKNOWN)
        {
            fragment.showConsentForm()
        }
    }

    override fun onFailedToUpdateConsentInfo(error : String?)
    {
        Log.d("AppDebug", "Failed to update consent status")
    }
}
