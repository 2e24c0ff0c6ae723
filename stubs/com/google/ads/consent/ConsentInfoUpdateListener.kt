// Stand-in for Google's consent library (com.google.ads.consent, not served).
package com.google.ads.consent

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus?)

    fun onFailedToUpdateConsentInfo(reason: String?)
}
