/*
 * Hosts a three-page swipe pager (profile menu, matching, chats) under a navigation bar and keeps
 * the bar in step with chat and profile events. Chat events arrive through ChatServiceListener
 * only between onStart and onStop. The profile-image receiver lives from onCreate to onDestroy,
 * longer than the view, so every method that touches the view tolerates a null view. A new match
 * seen on the matching page opens a dialog, and its result returns through onActivityResult, which
 * moves to the chats page and navigates to the chat.
 */
package com.raltario.Salam.Fragments

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.viewpager.widget.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.storage.FirebaseStorage
import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Model.User
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.ChatServiceListener
import com.raltario.Salam.CustomViewPager
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.Chat.ChatsFragment
import com.raltario.Salam.Fragments.Matching.MatchingFragment
import com.raltario.Salam.Fragments.Matching.NewMatchDialogFragment
import org.jetbrains.anko.bundleOf

class RootFragment : SlideUpFragment(), ChatServiceListener {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays registered while the view
     * is destroyed and recreated.
     */
    private val profileImageReceiver: BroadcastReceiver = RootUpdateReceiver(this)
    private var pagerAdapter: PagerAdapter? = null
    /**
     * The page shown when the view is created, defaulting to the matching page. It is read only in
     * onCreateView, so setInitialPage must run before then to take effect.
     */
    private var initialPage: Int = 1

    companion object {
        fun setInitialPage(fragment: RootFragment, page: Int) {
            fragment.initialPage = page
        }
    }

    override fun onStart() {
        super.onStart()

        // Paired with removeListener in onStop so chat callbacks arrive only while the fragment is
        // started.
        ChatService.addListener(this)

        // Refreshes the indicator for any chat changes missed while the fragment was stopped.
        updateUnreadIndicator()
    }

    /**
     * Takes the view as a parameter because onCreateView calls it before the fragment's view
     * property is set; with no signed-in user, no image or no image view, the image is cleared.
     */
    fun updateProfileImage(view: View?) {
        if (AuthService.currentUser != null) {
            val imageView = view?.findViewById<ImageView>(ViewIds.navbarProfileImageView)
            val imageUrls = AuthService.currentUser?.images

            // Only the first image is shown, and it is used as a Firebase Storage path reference;
            // an empty list gives null and clears the view.
            val imageUrl = imageUrls?.firstOrNull()

            if (imageView != null && imageUrl != null) {
                GlideApp.with(this)
                  .load(FirebaseStorage.getInstance().getReference(imageUrl))
                  .dontAnimate()
                  .diskCacheStrategy(DiskCacheStrategy.ALL)
                  .into(imageView)
            } else {
                // Clearing keeps an earlier image from staying on screen when there is now nothing
                // to show.
                imageView?.setImageDrawable(null)
            }
        } else {
            view?.findViewById<ImageView>(ViewIds.navbarProfileImageView)?.setImageDrawable(null)
        }
    }

    override fun onStop() {
        ChatService.removeListener(this)

        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var updateFilter = IntentFilter()

        updateFilter.addAction("com.thedropletapp.Droplet.currentUserProfileImageUpdated")

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(profileImageReceiver, updateFilter)
    }

    /**
     * Maps page index to fragment: 0 is the profile menu, 1 is matching, and anything else is
     * chats, so with getCount of 3 only index 2 reaches the fallback. The FragmentPagerAdapter
     * calls getItem only when the child manager has no existing fragment for that position.
     */
    private inner class RootPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

        override fun getItem(i: Int): Fragment {
            when (i) {
                0 -> return ProfileMenuFragment()
                1 -> return MatchingFragment()
            }

            return ChatsFragment()
        }

        override fun getCount(): Int {
            return 3
        }

    }

    /*
     * ChatServiceListener methods
     */
    override fun chatUpdated(chat: Chat, deleted: Boolean) {
        updateUnreadIndicator()
    }

    override fun didReceiveNewMatch(user: User) {
        val rootView = view

        if (rootView != null) {
            val viewPager = rootView.findViewById<CustomViewPager>(ViewIds.viewPager)

            // The dialog opens only while the matching page is showing; with no view, or on any
            // other page, the match is not shown here.
            if (viewPager?.getCurrentItem() == 1) {
                val bundle = bundleOf(Pair("userId", user.uid))
                val newMatchFragment = NewMatchDialogFragment()

                // The target fragment and request code route the dialog's result back to
                // onActivityResult below.
                newMatchFragment.setTargetFragment(this, NewMatchDialogFragment.requestCode)
                newMatchFragment.arguments = bundle
                newMatchFragment.show(parentFragmentManager, "NewMatchDialogFragment")
            }
        }


    }

    /**
     * Called on start and on every chat update. It shows the indicator while ChatService reports
     * any unread message and hides it with GONE otherwise.
     */
    fun updateUnreadIndicator() {
        val view = this.view
        val rootView = view
        if (view != null) {
            val unreadIndicator = rootView.findViewById<ImageView>(ViewIds.unreadIndicator)
            if (unreadIndicator != null) {
                val visibility: Int
                if (ChatService.haveUnreadMessages()) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }

                unreadIndicator.setVisibility(visibility)
            }
        }
    }

    /**
     * Scrolls with animation; does nothing when the view is gone.
     */
    fun selectPage(page: Int) {
        val view = this.view
        val rootView = view
        if (view != null) {
            val viewPager = rootView.findViewById<CustomViewPager>(ViewIds.viewPager)
            if (viewPager != null) {
                viewPager.setCurrentItem(page, true)
            }
        }
    }

    // Inflate the layout for this fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_root, container, false)
        // A new adapter is built for each view, using the child fragment manager so the page
        // fragments belong to this fragment.
        val pagerAdapter = RootPagerAdapter(this.childFragmentManager)

        this.pagerAdapter = pagerAdapter

        val viewPager = view.findViewById<CustomViewPager>(ViewIds.viewPager)
        // With three pages, a limit of 2 on each side keeps all of them alive whichever page is
        // current, so swiping does not recreate them.
        viewPager.setOffscreenPageLimit(2)
        viewPager.setAdapter(pagerAdapter)
        viewPager.addOnPageChangeListener(RootPageChangeListener(this))
        // No animation, so the pager opens directly on initialPage.
        viewPager.setCurrentItem(this.initialPage, false)

        val profileImageView = view.findViewById<ImageView>(ViewIds.navbarProfileImageView)
        val profileClickListener = FirstPageClickListener(view)
        profileImageView.setOnClickListener(profileClickListener)

        val centralButton = view.findViewById<ImageButton>(ViewIds.centralButton)
        val deckClickListener = SecondPageClickListener(view)
        centralButton.setOnClickListener(deckClickListener)

        val chatsButton = view.findViewById<ImageButton>(ViewIds.chatsButton)
        chatsButton.setOnClickListener(ThirdPageClickListener(view))

        this.updateProfileImage(view)

        return view
    }

    /**
     * Moves the highlight to half the pager width minus 46dp, scaled by positionOffset + 1.
     * Example: width 1080 px at density 3 gives 540 - 138 = 402, so offset 0 yields 402, offset
     * 0.5 yields 603 and offset -1 yields 0.
     */
    fun updateHighlight(positionOffset: Float) {
        val rootView = this.view
        val viewPager = rootView?.findViewById<CustomViewPager>(ViewIds.viewPager)

        if (rootView != null && viewPager != null) {

            val pageWidth = viewPager.getWidth()

            // Uses the system display density, not this fragment's resources, to turn 46dp into
            // pixels.
            val translationX = ((pageWidth.toFloat() / 2.0f) - Resources.getSystem().getDisplayMetrics().density * 46.0f)

            val whiteFramedView = rootView.findViewById<View>(ViewIds.highlightedView)
            whiteFramedView.setTranslationX(translationX * (positionOffset + 1))
        }
    }

    /**
     * On the new-match result, a chatId that resolves to a known chat switches the pager to the
     * chats page without animation, then navigates to the chat screen with that id. A missing or
     * unknown chatId does nothing, and other request codes go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == NewMatchDialogFragment.requestCode) {
            val chatId = data?.getStringExtra("chatId")

            val chat = if (chatId != null) { ChatService.getChatById(chatId) } else { null }

            if (chat != null) {
                val rootView = view

                if (rootView != null) {
                    val viewPager = rootView.findViewById<CustomViewPager>(ViewIds.viewPager)

                    viewPager?.setCurrentItem(2, false)
                }

                val bundle = bundleOf(Pair("chatId", chatId))

                if (rootView != null) {
                    val navigator = Navigation.findNavController(rootView)

                    if (navigator != null) {
                        navigator.navigate(R.id.toChatFragment, bundle)
                    }
                }
            }
        } else {

            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Matches the registration in onCreate; the fragment is still attached here, so
        // requireContext has a context.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(profileImageReceiver)
        super.onDestroy()
    }

}
