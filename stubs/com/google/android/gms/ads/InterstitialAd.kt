// Stand-in for Google Mobile Ads (play-services-ads, not served): a full-screen ad with no content.
// loadAd "loads" at once (reported on the main thread); show() displays nothing (it logs under the
// tag InterstitialAd) and reports the ad closed, after which it has to be loaded again.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class InterstitialAd(private val context: Context) {
    private val mainHandler = Handler(Looper.getMainLooper())

    var adUnitId: String? = null

    var adListener: AdListener? = null

    var isLoaded: Boolean = false
        private set

    var isLoading: Boolean = false
        private set

    /**
     * A null adUnitId still loads here; the real InterstitialAd throws IllegalStateException when
     * loadAd is called before the ad unit id is set.
     */
    fun loadAd(request: AdRequest) {
        isLoading = true
        mainHandler.post {
            isLoading = false
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Log.i("InterstitialAd", "showing an ad of $adUnitId (stand-in: no content)")
        mainHandler.post { adListener?.onAdClosed() }
    }
}
