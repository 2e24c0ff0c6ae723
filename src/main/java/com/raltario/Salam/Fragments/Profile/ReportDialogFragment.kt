/*
 * Presents a report menu for another user. That user is found from a chatId argument (the chat's
 * opponent) or, failing that, from a userId. Each reason button has its own listener bound to this
 * fragment, which calls reportUser. reportUser sends the report through ChatService with a success
 * handler, or runs animateAlert(view, false) when no user could be found. A reselection whose id
 * equals requestCode also runs animateAlert(view, false), while the other item callbacks keep the
 * interface's default behaviour.
 */
package com.raltario.Salam.Fragments.Profile

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alvovia.dropletsdk.Model.User
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.UserService
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.BaseAlertDialogFragment
import com.raltario.Salam.Fragments.ItemSelectionListener

class ReportDialogFragment : BaseAlertDialogFragment(), ItemSelectionListener {

    /**
     * Compared against the item id in onItemReselected.
     */
    val requestCode = 39499
    private var reportedUser: User? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_report_dialog, container, false)

        val chatId = arguments?.getString("chatId")
        val userId = arguments?.getString("userId")

        // chatId wins when both arguments are given; with neither, reportedUser stays null.
        if (chatId != null) {
            val chat = ChatService.getChatById(chatId)
            reportedUser = chat?.opponent
        } else if (userId != null) {
            reportedUser = UserService.getUserForID(userId)
        }

        // dialog is null unless the fragment is shown as a dialog, so the pre-draw listener is
        // only added in that mode.
        if (savedInstanceState == null) {
            // Run the entrance animation only on first creation
            if (dialog != null) {
                val alertContainer: ConstraintLayout = view.findViewById(ViewIds.alertContainer)
                alertContainer.viewTreeObserver.addOnPreDrawListener(ReportMenuPreDrawListener(this, view))
            }
        }

        val cancelButton: Button = view.findViewById(ViewIds.cancelButton)
        cancelButton.setOnClickListener(ReportMenuCancelListener(this, view))

        val offensiveMessagesButton: Button = view.findViewById(ViewIds.offensiveMessagesButton)
        offensiveMessagesButton.setOnClickListener(OffensiveMessageClickListener(this))

        val offensiveProfileButton: Button = view.findViewById(ViewIds.offensiveProfileButton)
        offensiveProfileButton.setOnClickListener(OffensiveProfileClickListener(this))

        val spamButton: Button = view.findViewById(ViewIds.spamButton)
        spamButton.setOnClickListener(SpamClickListener(this))

        val somethingElseButton: Button = view.findViewById(ViewIds.somethingElseButton)
        somethingElseButton.setOnClickListener(OpenReportAddInfoListener(this))

        return view
    }

    fun reportUser(reason: String) {
        // The property is copied to a local val so the null check smart-casts, since the property
        // is a var.
        val reportedUser = this.reportedUser
        if (reportedUser == null) {
            animateAlert(view, false)
            return
        } else {
            ChatService.reportUser(reportedUser, reason, "", ReportMenuSuccessHandler(this))
        }
    }

    /**
     * Selection and unselection fall through to the interface's defaults.
     */
    override fun onItemSelected(itemId: Int) {
        super.onItemSelected(itemId)
    }

    override fun onItemReselected(itemId: Int) {
        when (itemId) {
            this.requestCode -> {
                animateAlert(view, false)
            }
        }
    }

    override fun onItemUnselected(itemId: Int) {
        super.onItemUnselected(itemId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
