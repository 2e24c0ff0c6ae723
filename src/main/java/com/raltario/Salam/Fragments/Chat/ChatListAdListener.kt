/*
 * Makes the chats list's ad view VISIBLE when an ad loads and GONE when loading fails, so a failed
 * ad leaves no gap.
 */
package com.raltario.Salam.Fragments.Chat

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.raltario.Salam.ViewIds

class ChatListAdListener(private val listFragment: ChatsFragment) : AdListener() {

    override fun onAdFailedToLoad(i: Int) {
        super.onAdFailedToLoad(i)
        // Nothing changes while the fragment has no view, since every step is a safe call.
        this.listFragment.view?.findViewById<AdView>(ViewIds.adView).apply {
            this?.visibility = View.GONE
        }
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        listFragment.view?.findViewById<AdView>(ViewIds.adView).apply {
            this?.visibility = View.VISIBLE
        }
    }
}
