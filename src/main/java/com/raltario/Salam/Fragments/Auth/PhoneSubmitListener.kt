/*
 * Forwards clicks on the phone entry screen to its fragment; the clicked view is never read.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View

internal class PhoneSubmitListener(internal val fragment: PhoneEntryFragment) : View.OnClickListener {
    /**
     * Hands the click to the fragment's submitPhoneNumber, which does the actual work.
     */
    override fun onClick(view: View) = fragment.submitPhoneNumber()
}
