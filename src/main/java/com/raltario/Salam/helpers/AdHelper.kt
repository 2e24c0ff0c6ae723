/*
 * Builds AdRequests for banners and owns one InterstitialAd for the whole app. The interstitial is
 * created and starts loading when the object is first used, is handed out by getInterstitialAd
 * only once it has loaded, and InterstitialReloadListener starts the next load whenever a shown ad
 * is closed.
 */
package com.raltario.Salam.helpers

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.raltario.Salam.MainApplication
import com.raltario.Salam.R

/**
 * Hands the screens their ads: a request for banner views, and an interstitial that is loaded
 * ahead of time and loaded again each time it has been shown.
 */
object AdHelper {

    // Starts loading as soon as the screens first use ads, so it is ready when a swipe asks for it.
    private val interstitialAd: InterstitialAd = InterstitialAd(MainApplication.getAppContext()).also {
        it.adUnitId = MainApplication.getAppContext().getString(R.string.ADMOB_INTERSTITIAL_ID)
        it.adListener = InterstitialReloadListener
        loadInterstitial(it)
    }

    /**
     * A request for a banner, or null if it could not be built.
     */
    fun adRequest(): AdRequest? {
        return try {
            AdRequest.Builder().build()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The interstitial, only once it has loaded; null while it is still loading.
     */
    fun getInterstitialAd(): InterstitialAd? {
        return if (interstitialAd.isLoaded) interstitialAd else null
    }

    private fun loadInterstitial(ad: InterstitialAd) {
        // When no request can be built the ad is not loaded, and getInterstitialAd keeps returning
        // null for it.
        adRequest()?.let { ad.loadAd(it) }
    }

    // After an interstitial was shown, the next one starts loading.
    private object InterstitialReloadListener : AdListener() {
        override fun onAdClosed() {
            // interstitialAd is initialized by the time this runs, because onAdClosed can only
            // follow an ad that was shown.
            loadInterstitial(interstitialAd)
        }
    }
}
