// Stand-in for Google's consent library (com.google.ads.consent, not served). Plain: the form has
// no page to show. load() reports it loaded; show() reports it opened and then closed with no new
// choice (the stored status stays as it was). Events arrive on the main thread.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.URL

class ConsentForm private constructor(
    private val context: Context?,
    val privacyUrl: URL,
    private val listener: ConsentFormListener?,
    val personalizedAdsOption: Boolean,
    val nonPersonalizedAdsOption: Boolean
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var loaded = false

    fun load() {
        mainHandler.post {
            loaded = true
            listener?.onConsentFormLoaded()
        }
    }

    fun show() {
        if (!loaded) {
            mainHandler.post { listener?.onConsentFormError("Consent form is not ready to be displayed.") }
            return
        }
        mainHandler.post {
            listener?.onConsentFormOpened()
            val status = context?.let { ConsentInformation.getInstance(it).consentStatus } ?: ConsentStatus.UNKNOWN
            listener?.onConsentFormClosed(status, false)
        }
    }

    class Builder(private val context: Context?, private val privacyUrl: URL) {
        private var listener: ConsentFormListener? = null
        private var personalized = false
        private var nonPersonalized = false

        fun withListener(listener: ConsentFormListener): Builder = apply { this.listener = listener }

        fun withPersonalizedAdsOption(): Builder = apply { personalized = true }

        fun withNonPersonalizedAdsOption(): Builder = apply { nonPersonalized = true }

        /**
         * There is no withAdFreeOption here, unlike the consent library's builder, and the chosen
         * ad options are stored but change nothing, since show() never offers them.
         */
        fun build(): ConsentForm = ConsentForm(context, privacyUrl, listener, personalized, nonPersonalized)
    }
}
