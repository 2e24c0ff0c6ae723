// Stand-in for Google Mobile Ads (play-services-ads, not served): plain, no ad network is reached.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    /** Records the app id; there is no SDK to start. */
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
        Log.d("MobileAds", "Ads initialised for $applicationCode (stand-in: no ads are served)")
    }
}
