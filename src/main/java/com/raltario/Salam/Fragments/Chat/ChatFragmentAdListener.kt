/*
 * Shows the chat screen's ad view when an ad loads and collapses it with GONE when loading fails.
 */
package com.raltario.Salam.Fragments.Chat

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.raltario.Salam.ViewIds

class ChatFragmentAdListener(private val fragment: ChatFragment) : AdListener() {

    override fun onAdFailedToLoad(i: Int) {
        super.onAdFailedToLoad(i)
        // If the fragment has no view, the safe calls skip the change.
        fragment.view?.findViewById<AdView>(ViewIds.adView).apply {
            this?.visibility = View.GONE
        }
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        fragment.view?.findViewById<AdView>(ViewIds.adView).apply {
            this?.visibility = View.VISIBLE
        }
    }
}
