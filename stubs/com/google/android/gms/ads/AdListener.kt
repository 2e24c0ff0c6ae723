// Stand-in for Google Mobile Ads (play-services-ads, not served): ad event callbacks, all empty by default.
package com.google.android.gms.ads

/**
 * The real AdListener also has onAdOpened and onAdClicked; this one has neither, so overrides of
 * them do not compile here.
 */
abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdClosed() {}
}
