package com.raltario.Salam.Fragments

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.G
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import c.c.b.d.c_2
import com.bumptech.glide.load.engine.DiskCacheStrategy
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

    private val profileImageReceiver: BroadcastReceiver = RootUpdateReceiver(this)
    private var pagerAdapter: PagerAdapter? = null
    private var initialPage: Int = 1

    companion object {
        fun setInitialPage(fragment: RootFragment, page: Int) {
            fragment.initialPage = page
        }
    }

    override fun aa() {
        super.aa()

        ChatService.addListener(this)

        updateUnreadIndicator()
    }

    fun updateProfileImage(view: View?) {
        if (AuthService.currentUser != null) {
            val imageView = view?.findViewById<ImageView>(ViewIds.navbarProfileImageView)
            val imageUrls = AuthService.currentUser?.images

            val imageUrl = imageUrls?.firstOrNull()

            if (imageView != null && imageUrl != null) {
                GlideApp.a(this)
                  .a_6(c_2.b().a(imageUrl))
                  .b()
                  .a(DiskCacheStrategy.a)
                  .a(imageView)
            } else {
                imageView?.setImageDrawable(null)
            }
        } else {
            view?.findViewById<ImageView>(ViewIds.navbarProfileImageView)?.setImageDrawable(null)
        }
    }

    override fun ba() {
        ChatService.removeListener(this)

        super.ba()
    }

    override fun c(savedInstanceState: Bundle?) {
        super.c(savedInstanceState)

        var updateFilter = IntentFilter()

        updateFilter.addAction("com.thedropletapp.Droplet.currentUserProfileImageUpdated")

        LocalBroadcastManager.getInstance(ma()).registerReceiver(profileImageReceiver, updateFilter)
    }

    private inner class RootPagerAdapter(fm: FragmentManager) : G(fm) {

        override fun b(i: Int): Fragment? {
            when (i) {
                0 -> return ProfileMenuFragment()
                1 -> return MatchingFragment()
            }

            return ChatsFragment()
        }

        override fun a(): Int {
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
        val rootView = G()

        if (rootView != null) {
            val viewPager = rootView.findViewById<CustomViewPager>(ViewIds.viewPager)

            if (viewPager?.getCurrentItem() == 1) {
                val bundle = bundleOf(Pair("userId", user.uid))
                val newMatchFragment = NewMatchDialogFragment()

                newMatchFragment.a(this, NewMatchDialogFragment.requestCode())
                newMatchFragment.m(bundle)
                newMatchFragment.a(q(), "NewMatchDialogFragment")
            }
        }


    }

    fun updateUnreadIndicator() {
        val view = G()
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

    fun selectPage(page: Int) {
        val view = G()
        val rootView = view
        if (view != null) {
            val viewPager = rootView.findViewById<CustomViewPager>(ViewIds.viewPager)
            if (viewPager != null) {
                viewPager.a(page, true)
            }
        }
    }

    // Inflate the layout for this fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_root, container, false)
        val pagerAdapter = RootPagerAdapter(this.childFragmentManager)

        this.pagerAdapter = pagerAdapter

        val viewPager = view.findViewById<CustomViewPager>(ViewIds.viewPager)
        viewPager.setOffscreenPageLimit(2)
        viewPager.setAdapter(pagerAdapter)
        viewPager.a(RootPageChangeListener(this))
        viewPager.a(this.initialPage, false)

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

    fun updateHighlight(positionOffset: Float) {
        val rootView = this.G()
        val viewPager = rootView?.findViewById<CustomViewPager>(ViewIds.viewPager)

        if (rootView != null && viewPager != null) {
            val firstIconColor = this.y().getColor(R.color.darkPurple)
            val secondIconColor = this.y().getColor(R.color.darkPurple)
            val thirdIconColor = this.y().getColor(R.color.darkPurple)

            val pageWidth = viewPager.getWidth()

            val translationX = ((pageWidth.toFloat() / 2.0f) - Resources.getSystem().getDisplayMetrics().density * 46.0f)

            val whiteFramedView = rootView.findViewById<View>(ViewIds.highlightedView)
            whiteFramedView.setTranslationX(translationX * (positionOffset + 1))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == NewMatchDialogFragment.requestCode()) {
            val chatId = data?.getStringExtra("chatId")

            val chat = if (chatId != null) { ChatService.getChatById(chatId) } else { null }

            if (chat != null) {
                val rootView = G()

                if (rootView != null) {
                    val viewPager = rootView.findViewById<CustomViewPager>(ViewIds.viewPager)

                    viewPager?.a(2, false)
                }

                val bundle = bundleOf(Pair("chatId", chatId))
                val rootView2 = G()

                if (rootView2 != null) {
                    val navigator = b.a.v.a(rootView2)

                    if (navigator != null) {
                        navigator.a(R.id.toChatFragment, bundle)
                    }
                }
            }
        } else {

            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun W() {
        super.W()
    }

}
