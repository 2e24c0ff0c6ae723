/*
 * Shows one user's profile, either as a full-screen dialog or as an embedded navigation
 * destination. onCreateView picks the user and the visible action buttons from the fragment
 * arguments, wires the click listeners, fills the labels through bindProfileViews, and registers
 * the fragment as that user's listener so userUpdated can refill the same views later. For a fresh
 * dialog, a pre-draw listener starts animateEntry once the views have sizes. The swipe flags, set
 * through the setters while the dialog is open, are read in onDismiss and replayed on the card
 * stack of a MatchingFragment target.
 */
package com.raltario.Salam.Fragments.Profile

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.alvovia.dropletsdk.Model.User
import com.alvovia.dropletsdk.Model.UserListener
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.UserService
import com.rd.PageIndicatorView
import androidx.navigation.fragment.NavHostFragment
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.Matching.MatchingFragment
import com.raltario.Salam.Fragments.SlideUpDialogFragment
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.Utils.DistanceFormatter
import com.raltario.Salam.formatAge
import com.yalantis.library.Koloda

/**
 * Acts as the UserListener of whichever user it shows, so it must remove itself in onDestroyView
 * or updates would keep arriving for a destroyed view.
 */
class ProfileFragment : SlideUpDialogFragment(), UserListener {
    /**
     * Null when the argument lookup finds no chat or user; bindProfileViews then clears or hides
     * every label instead of failing.
     */
    private var user: User? = null
    /**
     * The three swipe flags are only written through the setters and never reset here; onDismiss
     * checks left, then right, then top, so only the first flag that is set takes effect.
     */
    private var swipeLeftOnDismiss: Boolean = false
    private var swipeTopOnDismiss: Boolean = false
    private var swipeRightOnDismiss: Boolean = false
    /**
     * Full length of a show or hide sequence in milliseconds; each stage uses half, so the first
     * group runs 0 to 400 ms and the delayed group runs 400 to 800 ms.
     */
    private val animationDuration = 800L
    /**
     * Both listeners are created once per fragment and reused on every onCreateView, so they hold
     * the fragment rather than a particular view.
     */
    private val layoutListener = ButtonsBackgroundResizer(this)
    private val optionsClickListener = ProfileOptionsClickListener(this)

    override fun onDestroyView() {
        // Stop receiving updates for the shown user once the view goes away
        if (this.user?.listener == this)
            this.user?.listener = null
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        // chatId takes precedence over userId; with neither argument the signed-in user's own
        // profile is shown.
        val chatId = this.arguments?.getString("chatId")
        val userId = this.arguments?.getString("userId")

        when {
            chatId != null -> {
                // Opened from a chat: like, super like and pass are hidden and only the options
                // button stays.
                this.user = ChatService.getChatById(chatId)?.opponent
                view.findViewById<ImageButton>(ViewIds.profileLikeButton).visibility = View.GONE
                view.findViewById<ImageButton>(ViewIds.profileSuperLikeButton).visibility = View.GONE
                view.findViewById<ImageButton>(ViewIds.profilePassButton).visibility = View.GONE
                view.findViewById<ImageButton>(ViewIds.optionsButton).visibility = View.VISIBLE
            }

            userId != null -> {
                // Opened for another user by id: all three swipe buttons and the options button
                // are shown.
                this.user = UserService.getUserForID(userId)
                view.findViewById<ImageButton>(ViewIds.profileLikeButton).visibility = View.VISIBLE
                view.findViewById<ImageButton>(ViewIds.profileSuperLikeButton).visibility = View.VISIBLE
                view.findViewById<ImageButton>(ViewIds.profilePassButton).visibility = View.VISIBLE
                view.findViewById<ImageButton>(ViewIds.optionsButton).visibility = View.VISIBLE
            }

            else -> {
                // Own profile: every action button, options included, is hidden.
                this.user = AuthService.currentUser
                view.findViewById<ImageButton>(ViewIds.profileLikeButton).visibility = View.GONE
                view.findViewById<ImageButton>(ViewIds.profileSuperLikeButton).visibility = View.GONE
                view.findViewById<ImageButton>(ViewIds.profilePassButton).visibility = View.GONE
                view.findViewById<ImageButton>(ViewIds.optionsButton).visibility = View.GONE
            }
        }

        // Registered before binding, so any later update of this user goes through userUpdated and
        // rebinds the same view.
        this.user?.listener = this
        // dialog is null when the fragment is embedded; only the dialog window gets a transparent
        // background with no dimming behind it.
        if (this.dialog != null) {
            this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        val editProfileButton = view.findViewById<Button>(ViewIds.editProfileButton)
        // Shown only when the shown uid equals the signed-in uid; this also holds when both are
        // null.
        editProfileButton.visibility =
                if (this.user?.uid != AuthService.currentUser?.uid) View.GONE else View.VISIBLE

        view.findViewById<ImageButton>(ViewIds.closeButton)
                .setOnClickListener(HideClickListener(this, view))
        view.findViewById<ImageButton>(ViewIds.optionsButton).setOnClickListener(this.optionsClickListener)
        view.findViewById<Button>(ViewIds.editProfileButton).setOnClickListener(EditProfileClickListener(view))

        bindProfileViews(view)

        view.findViewById<ImageButton>(ViewIds.profilePassButton)
                .setOnClickListener(ProfilePassClickListener(this, view))

        view.findViewById<ImageButton>(ViewIds.profileSuperLikeButton)
                .setOnClickListener(ProfileSuperLikeClickListener(this, view))

        view.findViewById<ImageButton>(ViewIds.profileLikeButton)
                .setOnClickListener(ProfileLikeClickListener(this, view))

        // The observer is checked for being alive before the layout listener is added to it.
        val obs = view.getViewTreeObserver()
        if (obs.isAlive)
            view.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener)

        // Entry animation runs only for a new dialog, not after state restore or when embedded; it
        // waits for pre-draw because animateEntry reads widths, heights and x/y positions, which
        // are still zero before layout.
        if (savedInstanceState == null && this.dialog != null)
            view.findViewById<ViewPager>(ViewIds.profileImageViewPager).getViewTreeObserver()
                    .addOnPreDrawListener(ProfileImagePreDrawListener(this, view))

        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog window is stretched to fill the screen in both directions; embedded use skips
        // this.
        if (this.dialog != null)
            this.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun bindProfileViews(view: View) {
        view.findViewById<TextView>(ViewIds.nameLabel).text = user?.name
        // The age is formatted only when present; otherwise the label text is cleared, not hidden.
        view.findViewById<TextView>(ViewIds.ageLabel).text = if (this.user?.age != null) formatAge(this.user!!.age!!) else null

        // Height, marital status and both custom data fields exist only on CustomUser; for any
        // other User type their labels are hidden.
        val customUser = this.user as? CustomUser

        val height = customUser?.height
        if (customUser != null && height != null) {
            view.findViewById<TextView>(ViewIds.heightLabel).text = DistanceFormatter.formatCentimeters(height)
            view.findViewById<TextView>(ViewIds.heightLabel).visibility = View.VISIBLE
        } else
            view.findViewById<TextView>(ViewIds.heightLabel).visibility = View.GONE

        val work = this.user?.work
        // An empty string is treated like a missing value, for work, school and both custom data
        // fields.
        if (work == null || work.isEmpty())
            view.findViewById<TextView>(ViewIds.workLabel).visibility = View.GONE
        else {
            view.findViewById<TextView>(ViewIds.workLabel).text = work
            view.findViewById<TextView>(ViewIds.workLabel).visibility = View.VISIBLE
        }

        val school = this.user?.school
        if (school == null || school.isEmpty())
            view.findViewById<TextView>(ViewIds.schoolLabel).visibility = View.GONE
        else {
            view.findViewById<TextView>(ViewIds.schoolLabel).text = this.user?.school
            view.findViewById<TextView>(ViewIds.schoolLabel).visibility = View.VISIBLE
        }

        val maritalStatus = (this.user as? CustomUser)?.maritalStatus
        if(maritalStatus == null)
            view.findViewById<TextView>(ViewIds.maritalStatusLabel).visibility = View.GONE
        else {
            view.findViewById<TextView>(ViewIds.maritalStatusLabel).text = maritalStatus.prettyName
            view.findViewById<TextView>(ViewIds.maritalStatusLabel).visibility = View.VISIBLE
        }

        // The same variable is reused below for customFilterData.
        var customData = (this.user as? CustomUser)?.customData
        if(customData == null || customData.isEmpty())
            view.findViewById<TextView>(ViewIds.customDataLabel).visibility = View.GONE
        else {
            view.findViewById<TextView>(ViewIds.customDataLabel).text = customData
            view.findViewById<TextView>(ViewIds.customDataLabel).visibility = View.VISIBLE
        }

        customData = (this.user as? CustomUser)?.customFilterData
        if(customData == null || customData.isEmpty())
            view.findViewById<TextView>(ViewIds.customFilterDataLabel).visibility = View.GONE
        else {
            view.findViewById<TextView>(ViewIds.customFilterDataLabel).text = customData
            view.findViewById<TextView>(ViewIds.customFilterDataLabel).visibility = View.VISIBLE
        }

        val myLocation = AuthService.currentUser?.location
        val theirLocation = this.user?.location
        // Distance is shown only for someone other than the signed-in user, and only when both
        // locations are known.
        if (AuthService.currentUser?.uid != this.user?.uid && myLocation != null && theirLocation != null) {
            view.findViewById<TextView>(ViewIds.distanceLabel).visibility = View.VISIBLE
            val results = floatArrayOf(0f)
            // Location.distanceBetween writes the distance in meters into results[0], which is why
            // a one-element array is passed.
            Location.distanceBetween(theirLocation.latitude, theirLocation.longitude, myLocation.latitude, myLocation.longitude, results)
            view.findViewById<TextView>(ViewIds.distanceLabel).text =
                    DistanceFormatter.formatDistanceAway(results[0])
        } else view.findViewById<TextView>(ViewIds.distanceLabel).visibility = View.GONE

        view.findViewById<TextView>(ViewIds.aboutLabel).text = user?.about

        // With null images the pager keeps whatever adapter it already had; each rebind otherwise
        // replaces it with a new adapter.
        if (this.user?.images != null)
            (view.findViewById<ViewPager>(ViewIds.profileImageViewPager)).adapter = ImagePagerAdapter(this.user?.images!!)
    }

    /**
     * The swipe setters only record the choice; nothing happens until onDismiss.
     */
    fun setSwipeTop(swipeTop: Boolean) {
        this.swipeTopOnDismiss = swipeTop
    }

    fun setSwipeLeft(swipeLeft: Boolean) {
        this.swipeLeftOnDismiss = swipeLeft
    }

    fun setSwipeRight(swipeRight: Boolean) {
        this.swipeRightOnDismiss = swipeRight
    }

    /**
     * Runs once the exit animation ends: a dialog is dismissed, an embedded destination navigates up.
     */
    fun hideExpandedPanel() {
        if (this.dialog != null)
            dismiss()
        else
            NavHostFragment.findNavController(this).navigateUp()
    }

    /**
     * The swipe is replayed only when the target fragment is a MatchingFragment whose view is
     * still there and holds the card stack; otherwise dismissal has no further effect.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Carry out the swipe chosen in the profile on the matching card stack
        val fragment = this.targetFragment as? MatchingFragment
        fragment?.let { it.view?.findViewById<Koloda>(ViewIds.cardHolder)?.let {
            if(this.swipeLeftOnDismiss)
                // Left calls onButtonClick(false), top calls onButtonClick(true), and right uses
                // onButtonClickUp.
                it.onButtonClick(false)
            else if(this.swipeRightOnDismiss)
                it.onButtonClickUp()
            else if(this.swipeTopOnDismiss)
                it.onButtonClick(true)
        }  }
    }

    fun getUser() = this.user
    /**
     * Called through UserListener when the shown user changes; updates that arrive after the view
     * is gone are ignored.
     */
    override fun userUpdated() {
        val view = this.view
        if(view != null)
            bindProfileViews(view)
    }

    /**
     * A ProfileDialog is built with the fragment's theme and no title bar.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ProfileDialog(this, requireContext(), this.theme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    /**
     * With showing true, each view moves from its offset and from alpha 0 to its place at alpha 1;
     * with false the same values run backwards. Delays are mirrored: background, main container
     * and bottom content go first when showing and last when hiding, while the indicator, edit
     * button and action buttons do the opposite. The end action on the main container therefore
     * fires at 800 ms in both directions and passes showing on to ProfileHideRunnable.
     */
    fun animateEntry(view: View, showing: Boolean) {
        view.findViewById<ImageView>(ViewIds.backgroundImageView).alpha = if (showing) 0f else 1f
        view.findViewById<ImageView>(ViewIds.backgroundImageView).animate().setDuration(this.animationDuration / 2)
                .alpha(if (showing) 1f else 0f).setStartDelay(if (showing) 0L else this.animationDuration / 2).start()

        // The main container starts shifted up by the image pager's height, so it slides down into
        // place.
        val offset =
            (-view.findViewById<ViewPager>(ViewIds.profileImageViewPager).height).toFloat()
        view.findViewById<ConstraintLayout>(ViewIds.profileMainContainer).translationY = if (showing) offset else 0f
        view.findViewById<ConstraintLayout>(ViewIds.profileMainContainer).alpha = if (showing) 0f else 1f
        view.findViewById<ConstraintLayout>(ViewIds.profileMainContainer).animate()
                .setDuration(this.animationDuration / 2).translationY(if (showing) 0f else offset).alpha(if (showing) 1f else 0f)
                .setStartDelay(if (showing) 0L else this.animationDuration / 2).withEndAction(ProfileHideRunnable(this, showing))
                .start()

        view.findViewById<PageIndicatorView>(ViewIds.imagePageIndicator).alpha = if (showing) 0f else 1f
        view.findViewById<PageIndicatorView>(ViewIds.imagePageIndicator).animate().setDuration(this.animationDuration / 2)
                .alpha(if (showing) 1f else 0f).setStartDelay(if (showing) this.animationDuration / 2 else 0L).start()

        // Places the edit button just past the right edge: for a view width of 1080 and x of 900
        // the shift is 180.
        val rightOffset = view.width - view.findViewById<Button>(ViewIds.editProfileButton).x
        view.findViewById<Button>(ViewIds.editProfileButton).translationX = if (showing) rightOffset else 0f
        view.findViewById<Button>(ViewIds.editProfileButton).alpha = if (showing) 0f else 1f
        view.findViewById<Button>(ViewIds.editProfileButton).animate().setDuration(this.animationDuration / 2)
                .translationX(if (showing) 0f else rightOffset).alpha(if (showing) 1f else 0f)
                .setStartDelay(if (showing) this.animationDuration / 2 else 0L).start()

        // The bottom content starts pushed down by its own height and slides up into place.
        val bottomOffset = view.findViewById<ConstraintLayout>(ViewIds.profileBottomContent).height.toFloat()
        view.findViewById<ConstraintLayout>(ViewIds.profileBottomContent).translationY = if (showing) bottomOffset else 0f
        view.findViewById<ConstraintLayout>(ViewIds.profileBottomContent).alpha = if (showing) 0f else 1f
        view.findViewById<ConstraintLayout>(ViewIds.profileBottomContent).animate()
                .setDuration(this.animationDuration / 2).translationY(if (showing) 0f else bottomOffset).alpha(if (showing) 1f else 0f)
                .setStartDelay(if (showing) 0L else this.animationDuration / 2).start()

        view.findViewById<ConstraintLayout>(ViewIds.buttonsContainer).alpha = if (showing) 0f else 1f
        // The buttons container and the three action buttons set no duration, so they use the
        // animator's default length rather than half of animationDuration.
        view.findViewById<ConstraintLayout>(ViewIds.buttonsContainer).animate().alpha(if (showing) 1f else 0f)
                .setStartDelay(if (showing) this.animationDuration / 2 else 0L).start()

        // Shifts the pass button fully off the left edge: for x 40 and width 120 the offset is
        // -160.
        val leftOffset =
            -(view.findViewById<ImageButton>(ViewIds.profilePassButton).x + view.findViewById<ImageButton>(ViewIds.profilePassButton).width)
        view.findViewById<ImageButton>(ViewIds.profilePassButton).translationX = if (showing) leftOffset else 0f
        view.findViewById<ImageButton>(ViewIds.profilePassButton).alpha = if (showing) 0f else 1f
        view.findViewById<ImageButton>(ViewIds.profilePassButton).animate()
                .alpha(if (showing) 1f else 0f).translationX(if (showing) 0f else leftOffset).setStartDelay(if (showing) this.animationDuration / 2 else 0L).start()

        // Like the edit button, the like button starts just beyond the right edge of the root
        // view.
        val horizontalOffset = view.width - view.findViewById<ImageButton>(ViewIds.profileLikeButton).x
        view.findViewById<ImageButton>(ViewIds.profileLikeButton).translationX = if (showing) horizontalOffset else 0f
        view.findViewById<ImageButton>(ViewIds.profileLikeButton).alpha = if (showing) 0f else 1f
        view.findViewById<ImageButton>(ViewIds.profileLikeButton).animate()
                .alpha(if (showing) 1f else 0f).translationX(if (showing) 0f else horizontalOffset).setStartDelay(if (showing) this.animationDuration / 2 else 0L).start()

        // The super like button starts below the bottom edge, at the view height minus its y
        // position.
        val verticalOffset = view.height - view.findViewById<ImageButton>(ViewIds.profileSuperLikeButton).y
        view.findViewById<ImageButton>(ViewIds.profileSuperLikeButton).translationY = if (showing) verticalOffset else 0f
        view.findViewById<ImageButton>(ViewIds.profileSuperLikeButton).alpha = if (showing) 0f else 1f
        view.findViewById<ImageButton>(ViewIds.profileSuperLikeButton).animate().alpha(if (showing) 1f else 0f)
                .translationY(if (showing) 0f else verticalOffset).setStartDelay(if (showing) this.animationDuration / 2 else 0L).start()
    }
}
