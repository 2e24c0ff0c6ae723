/*
 * Shows the signed-in user's name, age and first profile image on a menu page, with buttons that
 * open the profile, edit profile and settings, or switch a parent RootFragment to its second page.
 * A ProfileUpdateReceiver is registered with LocalBroadcastManager in onCreate for two actions and
 * unregistered in onDestroy. When either broadcast arrives, it calls bindUserInfo with the current
 * view. bindUserInfo also runs once right after inflation, so the labels are filled before the
 * view is first shown.
 */
package com.raltario.Salam.Fragments

import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.formatAge
import com.google.firebase.storage.FirebaseStorage

class ProfileMenuFragment : SlideUpFragment() {
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it must stay
     * one object per fragment.
     */
    private val profileReceiver = ProfileUpdateReceiver(this)

    override fun onDestroy() {
        super.onDestroy()
        // If the activity is already gone, unregistering is skipped.
        val applicationContext = activity?.applicationContext
        if(applicationContext != null) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(profileReceiver)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_menu, container, false)

        // The navigation listeners keep the root view to find the NavController; the swipe
        // listener keeps the fragment to reach its parent.
        view.findViewById<ImageView>(ViewIds.profileImageView).setOnClickListener(ToProfileClickListener(view))
        view.findViewById<Button>(ViewIds.editProfileButton).setOnClickListener(EditProfileClickListener(view))
        view.findViewById<Button>(ViewIds.settingsButton).setOnClickListener(SettingsClickListener(view))
        view.findViewById<Button>(ViewIds.getSwipingButton).setOnClickListener(SwipeTabClickListener(this))

        bindUserInfo(view)

        return view
    }

    /**
     * Accepts null because the receiver, registered in onCreate, passes fragment.view, which can
     * be null while no view exists; every lookup is null-safe.
     */
    fun bindUserInfo(v: View?) {
        val currentUser = AuthService.currentUser
        if (currentUser != null) {
            v?.findViewById<TextView?>(ViewIds.menuNameAgeLabel)?.let {
                it.text = currentUser.name
            }
            v?.findViewById<TextView?>(ViewIds.menuAgeLabel)?.let {
                it.text = formatAge(currentUser.age)
            }

            v?.findViewById<ImageView?>(ViewIds.profileImageView)?.let {
                // Reads currentUser again instead of the local; with no images the image is
                // cleared so an old photo does not stay. The first image key is used as a Firebase
                // Storage reference and cached on disk.
                AuthService.currentUser?.images?.firstOrNull()?.let { key ->
                    GlideApp
                        .with(this)
                        .load(FirebaseStorage.getInstance().getReference(key))
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(it)
                } ?: it.setImageDrawable(null)
            }

        } else {
            // With no user, only the image is cleared, looked up through view rather than v; the
            // labels keep their old text.
            view?.findViewById<ImageView?>(ViewIds.profileImageView)?.let {
                it.setImageDrawable(null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter()
        filter.addAction("com.thedropletapp.Droplet.currentUserProfileImageUpdated")
        filter.addAction("com.thedropletapp.Droplet.currentUserUpdated")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(profileReceiver, filter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
