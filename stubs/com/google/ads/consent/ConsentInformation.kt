// Stand-in for Google's consent library (com.google.ads.consent, not served). Plain: Google's
// consent server can't be asked, so the request location counts as unknown and the consent status
// is whatever was stored on this device (UNKNOWN until set). Results arrive on the main thread.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper

class ConsentInformation private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE)

    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(preferences.getString("status", null) ?: ConsentStatus.UNKNOWN.name)
        set(value) = preferences.edit().putString("status", value.name).apply()

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        Handler(Looper.getMainLooper()).post {
            if (publisherIds.isEmpty()) {
                listener.onFailedToUpdateConsentInfo("No publisher ids given")
            } else {
                listener.onConsentInfoUpdated(consentStatus)
            }
        }
    }

    fun isRequestLocationInEeaOrUnknown(): Boolean = true

    companion object {
        private var instance: ConsentInformation? = null

        @JvmStatic
        fun getInstance(context: Context?): ConsentInformation {
            return instance ?: ConsentInformation(context!!.applicationContext).also { instance = it }
        }
    }
}
