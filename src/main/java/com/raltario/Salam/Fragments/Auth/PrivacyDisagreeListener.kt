/*
 * Holds no state beyond the fragment; each click delegates to it, and the fragment owns the alert.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View

/**
 * Any tap, whatever view sends it, opens the disagree alert on the owning PrivacyFragment.
 */
class PrivacyDisagreeListener(private val fragment: PrivacyFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showDisagreeAlert()
    }
}
