/*
 * Shows the screen's progress bar while a WebView page loads. onPageStarted makes it VISIBLE and
 * onPageFinished makes it GONE, and each looks the bar up afresh in the root view it holds.
 */
package com.raltario.Salam.Fragments

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.raltario.Salam.ViewIds

class ProgressWebViewClient(private val view: View) : WebViewClient() {
  override fun onPageFinished(webView: WebView?, url: String?) {
    super.onPageFinished(webView, url)
    val progress = this.view.findViewById<ProgressBar>(ViewIds.progressBar)
    progress.visibility = View.GONE
  }

  override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
    super.onPageStarted(webView, url, favicon)
    val progress = this.view.findViewById<ProgressBar>(ViewIds.progressBar)
    progress.visibility = View.VISIBLE
  }
}
