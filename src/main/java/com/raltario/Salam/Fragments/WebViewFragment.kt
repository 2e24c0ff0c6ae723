/*
 * Shows a web page under a toolbar. The address comes from the urlToLoad argument, read once in
 * onCreate, and each created view loads it with a progress client and a toolbar action that
 * navigates up.
 */
package com.raltario.Salam.Fragments

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

class WebViewFragment : SlideUpFragment() {
  private var urlToLoad: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val args = this.arguments

    // Missing arguments or a missing key leave this null.
    this.urlToLoad = args?.getString("urlToLoad")
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_web_view, container, false)

    val toolbar = view.findViewById<Toolbar>(ViewIds.toolbar)
    val navigateUpListener = NavigateUpListener(view)
    toolbar.setNavigationOnClickListener(navigateUpListener)

    val webView = view.findViewById<WebView>(ViewIds.webView)
    val webViewClient = ProgressWebViewClient(view)

    webView.webViewClient = webViewClient
    // Runs on every view creation, so a view rebuilt after returning from the back stack loads the
    // page again in a new WebView.
    view.findViewById<WebView>(ViewIds.webView).loadUrl(this.urlToLoad)

    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
