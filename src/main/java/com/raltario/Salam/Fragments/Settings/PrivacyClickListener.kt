package com.raltario.Salam.Fragments.Settings

import android.view.View
import app.navigation.findNavController
import com.raltario.Salam.R
import org.jetbrains.anko.j

class PrivacyClickListener(
        private val fragment: SettingsFragment,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val urlToLoad = fragment.n(R.string.SETTINGS_PRIVACY_URL)

        // Terms and privacy use the same destination and the key "urlToLoad"; only the string
        // resource differs.
        val args = j.a(
            "urlToLoad" to urlToLoad
        )
        findNavController(view).a(R.id.toWebViewFragment, args)
    }
}
