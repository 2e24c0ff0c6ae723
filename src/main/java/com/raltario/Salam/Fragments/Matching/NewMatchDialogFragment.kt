package com.raltario.Salam.Fragments.Matching

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alvovia.dropletsdk.Model.User
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.ChatService
import com.raltario.Salam.R
import com.raltario.Salam.GlideApp
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.SlideUpDialogFragment
import com.google.firebase.storage.FirebaseStorage

// Used to signal the match screen wants to open a chat with the given user
class NewMatchDialogFragment : SlideUpDialogFragment() {

    /**
     * Duration in milliseconds for every animation in animateContent except the two bottom
     * buttons.
     */
    private val animationDuration2 = 500L

    /**
     * Set only in onCreateView from the chat lookup. It stays null when the "userId" argument is
     * missing or no chat is found, and DismissWithResultRunnable reads it to find the chat id.
     */
    var opponent: User? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Create the rootView
        val rootView = inflater.inflate(R.layout.fragment_new_match_dialog, container, false)

        // Look up the opponent from the chat for the given user id
        val userId = arguments?.getString("userId")
        if (userId != null) {
            val chat = ChatService.getChatFor(userId)
            opponent = chat?.opponent
        }

        // The window draws no background and no dim, so all that shows is the layout, faded in and
        // out by animateContent.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // dismiss() does not end this method: the views are still bound and returned, and
        // bindViews skips binding when opponent is null.
        if(opponent == null) {
            // If we don't have a suggestion or user, dismiss
            dismiss()
        }

        // Bind the views
        bindViews(rootView)

        // Add a pre draw listener when the root view is drawn, then show the popup
        if (savedInstanceState == null) {
            // Only when the dialog exists
            if (dialog != null) {
                // Add the onPreDrawListener to the present view
                rootView.findViewById<ImageView>(ViewIds.opponentImageView).viewTreeObserver.addOnPreDrawListener(PreDrawAnimationListener(this, rootView))
            }
        }

        // Attach the send message button listener
        rootView.findViewById<Button>(ViewIds.sendMessageButton).setOnClickListener(SendMessageClickListener(this, rootView))
        // Close and back both animate out with no result; only send message animates out with a
        // result.
        rootView.findViewById<Button>(ViewIds.closeButton).setOnClickListener(CloseClickListener(this, rootView))

        // Return the root view
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Full-screen window, so the content height used for the bottom control offsets spans the
        // screen.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Binds only when there is both a current user and an opponent, and loads only the first
     * image, if any.
     */
    fun bindViews(parentView: View) {
        // Get the current user
        val currentUser = AuthService.currentUser
        // Copied to a local because opponent is a var property, which Kotlin will not smart cast
        // to non-null.
        val suggestion = opponent

        // If we have the user and suggested user
        if (currentUser != null && suggestion != null) {
            // Bind the subheading
            parentView.findViewById<TextView>(ViewIds.newMatchSubheading).text = getString(R.string.NEW_MATCH_DIALOG_SUBHEADING, suggestion.name)

            // Send the image to the moveable image view
            val imageKey = suggestion.images.firstOrNull()
            if(imageKey != null) {
                GlideApp.with(this).load(FirebaseStorage.getInstance().getReference(imageKey)).into(parentView.findViewById<ImageView>(ViewIds.opponentImageView))
            }
        }
    }

    /**
     * MatchDialog makes back press animate out instead of dismissing at once.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Create the dialog that animates out on back pressed
        return MatchDialog(this, context!!, theme).apply {
            // Window features must be requested before content is set, so this runs right after
            // construction.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    /**
     * isShowing true animates from hidden to resting and false animates to hidden. Only the main
     * view carries the end action, so the result and dismissal happen once, after that fade.
     * withResult matters only when isShowing is false.
     */
    fun animateContent(contentView: View, isShowing: Boolean, withResult: Boolean) {
        // Animate the background view
        contentView.findViewById<ConstraintLayout>(ViewIds.mainView).alpha = if(isShowing) 0f else 1f
        contentView.findViewById<ConstraintLayout>(ViewIds.mainView).animate().setDuration(animationDuration2).alpha(if(isShowing) 1f else 0f).withEndAction(DismissWithResultRunnable(this, isShowing, withResult)).start()

        // Animate the mover view (opponent image view)
        contentView.findViewById<ImageView>(ViewIds.opponentImageView).alpha = if(isShowing) 0f else 1f
        contentView.findViewById<ImageView>(ViewIds.opponentImageView).animate().setDuration(animationDuration2).alpha(if(isShowing) 1f else 0f).start()

        // Animate the heading label
        val headingOffset = -(contentView.findViewById<TextView>(ViewIds.headingLabel).height.toFloat() + contentView.findViewById<TextView>(ViewIds.headingLabel).y)
        // Moves the label fully above the top edge, e.g. height 60 and y 200 give an offset of
        // -260.
        contentView.findViewById<TextView>(ViewIds.headingLabel).translationY = if(isShowing) headingOffset else 0f
        contentView.findViewById<TextView>(ViewIds.headingLabel).alpha = if(isShowing) 0f else 1f
        contentView.findViewById<TextView>(ViewIds.headingLabel).animate().setDuration(animationDuration2).translationY(if(isShowing) 0f else headingOffset).alpha(if(isShowing) 1f else 0f).start()

        // Animate the match subheading
        val matchSubheadingOffset = -(contentView.findViewById<TextView>(ViewIds.newMatchSubheading).height.toFloat() + contentView.findViewById<TextView>(ViewIds.newMatchSubheading).y)
        contentView.findViewById<TextView>(ViewIds.newMatchSubheading).translationY = if (isShowing) matchSubheadingOffset else 0f
        contentView.findViewById<TextView>(ViewIds.newMatchSubheading).alpha = if (isShowing) 0f else 1f
        contentView.findViewById<TextView>(ViewIds.newMatchSubheading).animate().setDuration(animationDuration2).translationY(if (isShowing) 0f else matchSubheadingOffset).alpha(if (isShowing) 1f else 0f).start()

        // Animate the bottom controls
        val controlsOffset = contentView.height.toFloat() - contentView.findViewById<Button>(ViewIds.sendMessageButton).y
        // Pushes the button top to the bottom edge, e.g. content height 1920 and button y 1700
        // give 220.
        contentView.findViewById<Button>(ViewIds.sendMessageButton).translationY = if (isShowing) controlsOffset else 0f
        contentView.findViewById<Button>(ViewIds.sendMessageButton).alpha = if (isShowing) 0f else 1f
        contentView.findViewById<Button>(ViewIds.sendMessageButton).animate().alpha(if (isShowing) 1f else 0f).translationY(if (isShowing) 0f else controlsOffset).start()
        val closeControlsOffset = contentView.height.toFloat() - contentView.findViewById<Button>(ViewIds.closeButton).y
        contentView.findViewById<Button>(ViewIds.closeButton).translationY = if (isShowing) closeControlsOffset else 0f
        contentView.findViewById<Button>(ViewIds.closeButton).alpha = if (isShowing) 0f else 1f
        contentView.findViewById<Button>(ViewIds.closeButton).animate().alpha(if (isShowing) 1f else 0f).translationY(if (isShowing) 0f else closeControlsOffset).start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Passed to the target fragment's onActivityResult by DismissWithResultRunnable.
     */
    companion object {
        // Request code for when we send to the chat screen
        val requestCode = 2394
    }
}
