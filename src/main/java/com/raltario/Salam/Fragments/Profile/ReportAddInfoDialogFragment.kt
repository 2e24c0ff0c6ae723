package com.raltario.Salam.Fragments.Profile

import android.content.DialogInterface
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alvovia.dropletsdk.Model.User
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.UserService
import com.raltario.Salam.Fragments.BaseAlertDialogFragment
import com.raltario.Salam.Fragments.ItemSelectionListener
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

/**
 * Dialog that collects free text for a report against one user. The user is resolved from a chatId
 * or userId argument.
 */
class ReportAddInfoDialogFragment : BaseAlertDialogFragment(), ItemSelectionListener {

    private var reportedUser: User? = null

    /**
     * Fixed code set on the success alert's target. onItemReselected compares against it.
     */
    val requestCode: Int = 39498

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_report_add_info, container, false)

        // Find the user to report from the chat or user id in the arguments
        var chatId = arguments?.getString("chatId")
        var userId = arguments?.getString("userId")

        // chatId takes precedence when both are present. With neither, or no match, reportedUser
        // stays null.
        if (chatId != null) {
            reportedUser = ChatService.getChatById(chatId)?.opponent
        } else if (userId != null) {
            reportedUser = UserService.getUserForID(userId)
        }

        // Add listener so when the alert content is finished rendering, it can be animated into the view
        if (savedInstanceState == null && dialog != null) {
            // Only on first creation, so a restored dialog is not animated in again.
            view.findViewById<ConstraintLayout>(ViewIds.alertContainer).viewTreeObserver.addOnPreDrawListener(AlertContainerPreDrawListener(this, view))
        }

        // Report the user when the button is clicked
        view.findViewById<Button>(ViewIds.sendReportButton).setOnClickListener(SendReportClickListener(this, view))

        // Animate out and cancel report when button is clicked
        view.findViewById<Button>(ViewIds.cancelButton).setOnClickListener(CancelReportClickListener(this, view))

        return view
    }

    /**
     * Submit the report against the reported user
     * @param info
     */
    fun submitReport(info: String?) {

        // No user could be resolved, so the dialog closes without sending anything.
        if (reportedUser == null) {
            animateAlert(view, false)
            return
        }

        // The second argument is always empty. A null info is sent as an empty string.
        ChatService.reportUser(reportedUser!!, "", info ?: "", ReportSuccessHandler(this))
    }

    /**
     * Here position carries a request code, not a list index.
     */
    override fun onItemReselected(position: Int) {

        // Animate this alert out when the callback carries its own request code
        if (position == requestCode) {
            // Only a callback carrying this fragment's own requestCode closes it.
            animateAlert(view, false)
        }
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)

        // Also animate out the report menu this was opened from, if there is one
        if (targetFragment is BaseAlertDialogFragment) {
            (targetFragment as BaseAlertDialogFragment).animateAlert(targetFragment?.view, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
