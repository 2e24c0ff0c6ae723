/*
 * Ties the privacy page's progress bar to the web view's loading state: it shows the bar when each
 * page starts loading and hides it when loading finishes.
 */
package com.raltario.Salam.Fragments.Auth

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.raltario.Salam.ViewIds

class PrivacyWebViewClient(private val view: View) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // this.view is the layout passed to the constructor, not the WebView parameter of the same
        // name.
        this.view.findViewById<ProgressBar>(ViewIds.privacyProgressBar).visibility = View.GONE
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        this.view.findViewById<ProgressBar>(ViewIds.privacyProgressBar).visibility = View.VISIBLE
    }
}
