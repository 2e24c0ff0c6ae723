package com.raltario.Salam.Fragments.Profile

import android.view.View
import android.widget.EditText
import com.raltario.Salam.ViewIds

/**
 * Submit the report with the info entered by the user
 */
internal class SendReportClickListener(private val reportFragment: ReportAddInfoDialogFragment, private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        // Reads the text at click time. An empty field submits an empty string, not null.
        val reportInfoView = view.findViewById<EditText>(ViewIds.reportInfo)
        reportFragment.submitReport(reportInfoView.text.toString())
    }
}
