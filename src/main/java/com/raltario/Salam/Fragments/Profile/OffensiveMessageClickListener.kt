/*
 * Click handler that files a report on the owning menu with the fixed reason "Offensive Messages".
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View

/**
 * Report for offensive messages
 */
internal class OffensiveMessageClickListener(private val ownerFragment: ReportDialogFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        ownerFragment.reportUser("Offensive Messages")
    }
}
