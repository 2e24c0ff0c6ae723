/*
 * Opens the terms page in the in-app web view, passing its URL from a string resource under the
 * "urlToLoad" key.
 */
package com.raltario.Salam.Fragments.Settings

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.raltario.Salam.R
import androidx.core.os.bundleOf

class TermsClickListener(
        private val fragment: Fragment,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Read on each click, so it follows the resources of the current configuration.
        val urlToLoad = fragment.getString(R.string.SETTINGS_TERMS_URL)

        val args = bundleOf(
            "urlToLoad" to urlToLoad
        )
        view.findNavController().navigate(R.id.toWebViewFragment, args)
    }
}
