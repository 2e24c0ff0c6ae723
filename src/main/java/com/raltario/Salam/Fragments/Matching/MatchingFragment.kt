/*
 * Drives the swipe-card matching screen, where a card stack shows UserService's display list and
 * each swipe or button becomes a pass, like or super-like call on UserService that also counts
 * toward an interstitial ad. While the fragment is resumed it is UserService's listener and a
 * LocationService listener, so loading, reset, out-of-users and location callbacks switch the
 * loading pulse, the empty view and the location banner; onPause removes both listeners. Two local
 * broadcast receivers are registered in onCreate and removed in onDestroy. Ad consent is checked
 * on create, and a missing fine-location permission sends the user to the permission screen on
 * every resume.
 */
package com.raltario.Salam.Fragments.Matching

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.findNavController
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.alvovia.dropletsdk.DropletConstants
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.LocationService
import com.alvovia.dropletsdk.Services.LocationServiceListener
import com.alvovia.dropletsdk.Services.UserService
import com.alvovia.dropletsdk.Services.UserServiceListener
import com.alvovia.dropletsdk.Services.UserSettings
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentInformation
import com.raltario.Salam.AppConfig
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Fragments.Profile.ProfileFragment
import com.raltario.Salam.Fragments.dialog.LikeLimitDialog
import com.raltario.Salam.Fragments.dialog.SuperLikeLimitDialog
import com.raltario.Salam.helpers.AdHelper
import com.google.firebase.storage.FirebaseStorage
import com.yalantis.library.Koloda
import com.yalantis.library.KolodaListener
import androidx.core.os.bundleOf
import java.net.URL
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class MatchingFragment : SlideUpFragment(), UserServiceListener,
    KolodaListener, LocationServiceListener {

    /**
     * Created with the fragment so that the instances registered in onCreate are the same ones
     * unregistered in onDestroy.
     */
    private val profileImageUpdateReceiver: BroadcastReceiver =
        ProfileImageUpdateReceiver(this)

    private val userSettingsUpdateReceiver: BroadcastReceiver =
        UserSettingsUpdateReceiver(this)

    /**
     * Set only in onCreateView when a context exists; finishedLoadingUsers and usersDidReset call
     * setItems on it, so they rely on that branch having run.
     */
    private lateinit var cardHolderAdapter: ProfileCardAdapter

    private var consentForm: ConsentForm? = null

    /**
     * Counts unpaid swipes since the last shown interstitial; it goes back to 0 only when an ad is
     * actually shown.
     */
    private var likeCounter: Int = 0

    override fun onDestroyView() {
        // Runs every time the view is torn down, including when the fragment stays alive on the
        // back stack.
        UserService.processUsersToDiscard()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        val context = this.context
        if (context != null) {
            // The adapter wraps the service's current display list; later refreshes go through
            // setItems instead of building a new adapter.
            val usersForDisplay =
                UserService.usersForDisplay
            cardHolderAdapter =
                ProfileCardAdapter(
                    context,
                    usersForDisplay
                )
            val cardHolder = view.findViewById<Koloda>(ViewIds.cardHolder)
            cardHolder.adapter = cardHolderAdapter
        }
        // Koloda sends swipes, taps, drags and the empty-deck event to this fragment through this
        // listener.
        view.findViewById<Koloda>(ViewIds.cardHolder).kolodaListener = this
        view.findViewById<Button>(ViewIds.homeSettingsButton).setOnClickListener(
            SettingsNavClickListener(view)
        )

        view.findViewById<Button>(ViewIds.showProfileButton).setOnClickListener(
            ShowMeClickListener(this, view)
        )

        view.findViewById<ImageButton>(ViewIds.passButton).setOnClickListener(
            PassClickListener(view)
        )

        view.findViewById<ImageButton>(ViewIds.ultraLikeButton).setOnClickListener(
            SuperLikeClickListener(view)
        )

        view.findViewById<ImageButton>(ViewIds.likeButton).setOnClickListener(
            LikeClickListener(view)
        )

        // Fills the header image and the hidden-profile overlay from the current user and settings
        // when the view is first built.
        loadProfileImage(view)
        updateProfileHiddenView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Set here and cleared in onPause, so UserService callbacks reach only a resumed fragment.
        UserService.listener =
            this
        LocationService.addListener(
            this
        )
        startPulsingAnimation()
        // Runs on every resume, so coming back from the permission screen without granting it
        // navigates there again.
        requestLocationPermission()
        // Users reset while this page was away (settings, passport) are loaded again.
        if (UserService.usersForDisplay.isEmpty()) onEmptyDeck()
    }

    /**
     * Loads the signed-in user's first image, used as a Firebase Storage path, into the header
     * through Glide with full disk caching; with no user or no image the view is cleared so an
     * earlier picture does not stay.
     */
    fun loadProfileImage(view: View?) {
        if (AuthService.currentUser != null) {
            val imageView = view?.findViewById<ImageView>(ViewIds.homeProfileImageView)
            val currentUser = AuthService.currentUser
            val profileImageName = currentUser?.images?.firstOrNull()
            if (imageView != null) {
                if (profileImageName != null) {
                    val profileImageURL = FirebaseStorage.getInstance().getReference(profileImageName)
                    GlideApp.with(this)
                        .load(profileImageURL)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView)
                } else {
                    imageView.setImageDrawable(null)
                }
            }
        } else {
            val imageView = view?.findViewById<ImageView>(ViewIds.homeProfileImageView)
            imageView?.setImageDrawable(null)
        }
    }

    override fun onPause() {
        // Mirrors onResume: after this, no UserService or location callback touches the view.
        UserService.listener =
            null
        LocationService.removeListener(this)
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null) {
            // Both registrations use the application context's manager, the same one onDestroy
            // looks up to unregister them.
            val context = activity!!.applicationContext
            if (context != null) {
                LocalBroadcastManager.getInstance(context).registerReceiver(
                    profileImageUpdateReceiver,
                    IntentFilter(
                        DropletConstants
                            .userProfileImageUpdatedBroadcast
                    )
                )
                LocalBroadcastManager.getInstance(context).registerReceiver(
                    userSettingsUpdateReceiver,
                    IntentFilter(
                        DropletConstants
                            .userSettingsUpdatedBroadcast
                    )
                )
            }
        }

        // Starts the consent lookup once per fragment creation; ConsentUpdateHandler receives the
        // result.
        checkConsentStatus()
    }

    override fun onDestroy() {
        // The receivers registered in onCreate go with the fragment.
        activity?.applicationContext?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(profileImageUpdateReceiver)
            LocalBroadcastManager.getInstance(it).unregisterReceiver(userSettingsUpdateReceiver)
        }
        super.onDestroy()
    }

    override fun onCardSwipedLeft(position: Int) {
        // Left swipes and the left button both end in passUserAt.
        passUserAt(position)
    }

    override fun onNewTopCard(position: Int) {
        // Keeps KolodaListener's default; the qualified super names that interface because the
        // fragment implements three listeners.
        super<KolodaListener>.onNewTopCard(position)
    }

    /**
     * UserService callback after a load: hides the empty view, shows the card area, hands the
     * fresh display list to the adapter and stops the pulse.
     */
    override fun finishedLoadingUsers() {
        getView()?.findViewById<ConstraintLayout>(ViewIds.outOfUsersView)?.setVisibility(View.GONE)
        getView()?.findViewById<ConstraintLayout>(ViewIds.profileImageContainer)?.setVisibility(View.VISIBLE)
        cardHolderAdapter.setItems(UserService.usersForDisplay)
        stopPulsingAnimation()
    }

    override fun onCardSwipedUp(position: Int) {
        superLikeUserAt(position)
    }

    override fun onCardSwipedRight(position: Int) {
        likeUserAt(position)
    }

    override fun onCardDoubleTap(position: Int) {
        super<KolodaListener>.onCardDoubleTap(position)
    }

    override fun onCardSingleTap(position: Int) {
        // Opens the tapped user's profile as a dialog, passing the uid under "userId" and this
        // fragment as target with request code 0; a null lookup does nothing.
        val user = UserService.getUserForDisplayAt(position)
        if (user != null) {
            val friendId = user.uid

            val params = bundleOf(
                "userId" to friendId
            )

            val fragment = ProfileFragment()
            fragment.arguments = params
            fragment.setTargetFragment(this, 0)
            fragment.show(parentFragmentManager, "ProfileFragment")
        }
    }

    override fun locationAuthorizationChanged() {
        super<LocationServiceListener>.locationAuthorizationChanged()
    }

    override fun locationDidChange() {
        // A fresh location hides the banner that locationFetchFailed shows.
        getView()?.findViewById<TextView>(ViewIds.locationErrorBanner)?.setVisibility(View.GONE)
    }

    override fun locationFetchFailed(error: Error) {
        getView()?.findViewById<TextView>(ViewIds.locationErrorBanner)?.setVisibility(View.VISIBLE)
    }

    override fun onCardLongPress(position: Int) {
        super<KolodaListener>.onCardLongPress(position)
    }

    override fun needLocationPermission() {
        super<LocationServiceListener>.needLocationPermission()
    }

    override fun needLocationRequest(exception: com.google.android.gms.common.api.ResolvableApiException) {
        super<LocationServiceListener>.needLocationRequest(exception)
    }

    /**
     * Stops the pulse and shows the empty view in place of the card area; finishedLoadingUsers and
     * usersDidReset undo this.
     */
    override fun outOfUsers() {
        stopPulsingAnimation()
        getView()?.findViewById<ConstraintLayout>(ViewIds.outOfUsersView)?.setVisibility(View.VISIBLE)
        getView()?.findViewById<ConstraintLayout>(ViewIds.profileImageContainer)?.setVisibility(View.INVISIBLE)
    }

    fun requestLocationPermission() {
        // Only a missing fine-location grant navigates; the view is null before onCreateView or
        // after onDestroyView, and then nothing happens.
        val permissionGranted: Boolean = ContextCompat.checkSelfPermission(
            requireContext(),
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        if (!permissionGranted) {
            val view = view
            if (view != null) {
                val navController = view.findNavController()
                navController?.navigate(R.id.action_global_locationPermissionFragment)
            }

        }
    }

    fun getConsentForm(): ConsentForm? {
        return consentForm
    }

    fun showConsentForm() {
        // The built form is stored before load() so that getConsentForm can return it; it offers
        // both the personalized and the non-personalized ads option.
        consentForm = ConsentForm.Builder(
            context,
            URL("http://app.example/privacy-policy")
        )
            .withListener(
                ConsentFormHandler(this)
            ).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build()

        consentForm?.load()
    }

    fun startPulsingAnimation() {
        // Three copies of one animation start 0, 750 and 1500 ms apart to stagger the circles; any
        // circle missing from the view is skipped.
        val pulseOne = AnimationUtils.loadAnimation(activity, R.anim.pulsing_circle_anim)
        val pulseTwo = AnimationUtils.loadAnimation(activity, R.anim.pulsing_circle_anim)
        pulseTwo.startOffset = 750L
        val pulseThree = AnimationUtils.loadAnimation(activity, R.anim.pulsing_circle_anim)
        pulseThree.startOffset = 1500L
        getView()?.findViewById<ImageView>(ViewIds.pulsingCircle)?.startAnimation(pulseOne)
        getView()?.findViewById<ImageView>(ViewIds.pulsingCircle2)?.startAnimation(pulseTwo)
        getView()?.findViewById<ImageView>(ViewIds.pulsingCircle3)?.startAnimation(pulseThree)
    }

    fun stopPulsingAnimation() {
        getView()?.findViewById<ImageView>(ViewIds.pulsingCircle)?.clearAnimation()
        getView()?.findViewById<ImageView>(ViewIds.pulsingCircle2)?.clearAnimation()
        getView()?.findViewById<ImageView>(ViewIds.pulsingCircle3)?.clearAnimation()
    }

    /**
     * Like finishedLoadingUsers, except that the pulse is started instead of stopped.
     */
    override fun usersDidReset() {
        getView()?.findViewById<ConstraintLayout>(ViewIds.outOfUsersView)?.setVisibility(View.GONE)
        getView()?.findViewById<ConstraintLayout>(ViewIds.profileImageContainer)?.setVisibility(View.VISIBLE)
        cardHolderAdapter.setItems(UserService.usersForDisplay)
        startPulsingAnimation()
    }

    fun checkConsentStatus() {
        // Requests consent info for the single publisher ID held in resources; the handler gets
        // both this fragment and the ConsentInformation instance.
        val consentInformation = ConsentInformation.getInstance(context)
        val publisherIds = arrayOf(getString(R.string.ADMOB_PUBLISHER_ID))
        consentInformation.requestConsentInfoUpdate(
            publisherIds, ConsentUpdateHandler(
                this,
                consentInformation
            )
        )
    }

    // Super likes always try to show the ad; other swipes only once the counter reaches the limit
    fun showInterstitialAdIfDue(paid: Boolean) {
        // Example with a photoLimit of 3: unpaid swipes raise likeCounter 0→1→2→3 and return
        // early, and the fourth reaches the ad. If no interstitial is available the counter stays
        // at 3, so every later unpaid swipe tries again until one shows and resets the counter to
        // 0.
        if (!paid) {
            if (likeCounter < AppConfig.photoLimit) {
                likeCounter += 1
                return
            }
        }
        val interstitialAd = AdHelper.getInterstitialAd()
        if (interstitialAd != null) {
            interstitialAd.show()
            likeCounter = 0
        }
    }

    fun updateProfileHiddenView(view: View?) {
        // The overlay is visible exactly when showMe is off.
        view?.findViewById<ConstraintLayout>(ViewIds.profileHiddenView)?.
            setVisibility(if (UserSettings.showMe) View.GONE else View.VISIBLE)
    }

    override fun canSwipeUp(position: Int, cardView: View): Boolean {
        // Returning false vetoes the upward swipe: with no signed-in user it is blocked silently,
        // and with the allowance used up it is blocked with the limit dialog.
        val currentUser = AuthService.currentUser ?: return false

        if (!currentUser.isAllowedToSuperLike()) {
            val dialog = SuperLikeLimitDialog()
            dialog.show(
                parentFragmentManager,
                "SuperLikeLimitDialogFragment"
            )
            return false
        }

        return true
    }

    override fun canSwipeLeft(position: Int, cardView: View): Boolean {
        return super<KolodaListener>.canSwipeLeft(position, cardView)
    }

    override fun onClickRight(position: Int) {
        likeUserAt(position)
    }

    override fun onClickUp(position: Int) {
        superLikeUserAt(position)
    }

    /**
     * Restarts the pulse and asks for more users; the result comes back through
     * finishedLoadingUsers or outOfUsers while this fragment is UserService's listener.
     */
    override fun onEmptyDeck() {
        startPulsingAnimation()
        UserService.loadUsers()
    }

    override fun onCardDrag(position: Int, cardView: View, offset: Float, verticalOffset: Float) {
        Log.d("DropletDebug", "Card dragged, offset: ${offset}, verticalOffset ${verticalOffset}")
        // Hardware layers are set on every drag event for the three overlays whose alpha changes
        // below.
        cardView.findViewById<ImageView>(ViewIds.passOverlay).setLayerType(
            View.LAYER_TYPE_HARDWARE, null
        )
        cardView.findViewById<ImageView>(ViewIds.likeOverlay).setLayerType(
            View.LAYER_TYPE_HARDWARE, null
        )
        cardView.findViewById<ImageView>(ViewIds.superlikeOverlay).setLayerType(
            View.LAYER_TYPE_HARDWARE, null
        )
        // The larger absolute offset picks the overlay, and the other two go to 0. Each alpha has
        // a 0.1 dead zone: an offset of -0.5 gives pass alpha |min(-0.4, 0)| = 0.4, an offset of
        // 0.6 gives like alpha 0.5, and an offset of -0.05 gives 0.
        if (abs(offset) > abs(verticalOffset)) {
            cardView.findViewById<ImageView>(ViewIds.superlikeOverlay).alpha = 0f
            if (offset < 0) {
                cardView.findViewById<ImageView>(ViewIds.passOverlay).alpha =
                    abs(
                        min(
                            (offset + 0.1f),
                            0f
                        )
                    )
                cardView.findViewById<ImageView>(ViewIds.likeOverlay).alpha = 0f
            } else {
                cardView.findViewById<ImageView>(ViewIds.passOverlay).alpha =
                    0f
                cardView.findViewById<ImageView>(ViewIds.likeOverlay).alpha =
                    abs(
                        max(
                            (offset - 0.1f),
                            0f
                        )
                    )
            }
        } else {
            // Only a negative vertical offset shows the super-like overlay: -0.7 gives 0.6, and
            // any value above -0.1 gives 0.
            cardView.findViewById<ImageView>(ViewIds.superlikeOverlay).alpha =
                abs(
                    min(
                        (verticalOffset + 0.1f),
                        0f
                    )
                )
            cardView.findViewById<ImageView>(ViewIds.likeOverlay).alpha = 0f
            cardView.findViewById<ImageView>(ViewIds.passOverlay).alpha = 0f
        }
    }

    override fun canSwipeRight(position: Int, cardView: View): Boolean {
        // Same veto as canSwipeUp, but with the like allowance and LikeLimitDialog.
        val currentUser = AuthService.currentUser ?: return false
        if (!currentUser.isAllowedToLike()) {
            val dialog = LikeLimitDialog()
            dialog.show(parentFragmentManager, "LikeLimitDialogFragment")
            return false
        }
        return true
    }

    override fun onClickLeft(position: Int) {
        passUserAt(position)
    }

    fun likeUserAt(position: Int) {
        // A position with no user does nothing and does not count toward the ad.
        val user = UserService.getUserForDisplayAt(position) ?: return
        UserService.likeUser(user, null)
        showInterstitialAdIfDue(false)
    }

    fun passUserAt(position: Int) {
        val user = UserService.getUserForDisplayAt(position) ?: return
        UserService.passUser(user, null)
        showInterstitialAdIfDue(false)
    }

    /**
     * Reached from both the upward swipe and onClickUp.
     */
    fun superLikeUserAt(position: Int) {
        val user = UserService.getUserForDisplayAt(position) ?: return
        UserService.superLikeUser(user, null)
        showInterstitialAdIfDue(true)
    }
}
