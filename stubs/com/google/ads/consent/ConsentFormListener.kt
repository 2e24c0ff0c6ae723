// Stand-in for Google's consent library (com.google.ads.consent, not served): consent form events.
package com.google.ads.consent

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}

    open fun onConsentFormOpened() {}

    open fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {}

    open fun onConsentFormError(reason: String?) {}
}
