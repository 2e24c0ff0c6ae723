/*
 * Hosts one navigation host and swaps its graph between an auth flow and a matching flow as the
 * auth service reports login, logout and user loading. The activity registers for auth callbacks
 * in onCreate and for chat and location callbacks only between onStart and onStop.
 * loggedInLoadingUser sets a pending flag and shows the auth graph. loadedCurrentUser then runs
 * routeByUserState, which opens the first unfinished onboarding screen and switches to the
 * matching graph only when the flag is set and every check passes. The activity also shows short
 * banners for new matches and messages, and keeps phone-verification data in private preferences.
 */
package com.raltario.Salam.Activities

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import android.util.Log
import androidx.navigation.findNavController
import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Model.Message
import com.alvovia.dropletsdk.Model.User
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.AuthServiceListener
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.ChatServiceListener
import com.alvovia.dropletsdk.Services.LocationService
import com.alvovia.dropletsdk.Services.LocationServiceListener
import com.alvovia.dropletsdk.Services.StoreService
import com.alvovia.dropletsdk.Services.UserService
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.api.ResolvableApiException
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.R
import com.raltario.Salam.Fragments.BackPressHandler
import com.tapadoo.alerter.Alerter

class LaunchActivity : AppCompatActivity(), AuthServiceListener, ChatServiceListener, LocationServiceListener {

    /**
     * Set by loggedInLoadingUser and cleared by didLogin, didLogoutWithError and routeByUserState.
     * It decides whether routeByUserState moves a fully onboarded user to the matching graph.
     */
    var isPendingMatchNavigation : Boolean = false
    lateinit var firebaseAnalytics : FirebaseAnalytics

    companion object {
        /**
         * Runs once when the class is loaded, before any instance exists, so vector drawables
         * referenced from resources load through the compat layer.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    /**
     * The checks run in a fixed order and only the first failing one acts. For example, a user who
     * accepted privacy and finished setup but has zero images goes to picture entry, even if
     * needsVerifying is also true.
     */
    fun routeByUserState() {
        //Make sure state of privacy is correct.
        val currentUser = AuthService.currentUser as? CustomUser ?: return AuthService.logout(null)
        val navController = findNavController(R.id.launch_nav_host_fragment)

        if (!currentUser.privacyAccepted()) {
            Log.d("DropletDebug", "Privacy not yet accepted!")
            // The graph is left alone while the user is on code or phone entry. Otherwise the back
            // stack is cleared and the auth graph is loaded, so the global action below can
            // resolve.
            if (navController.currentDestination?.id != R.id.codeEntryFragment && navController.currentDestination?.id != R.id.phoneEntryFragment) {
                // Inclusive pop removes everything down to and including the start destination
                // before the graph is replaced.
                navController.popBackStack(navController.graph.startDestination, true)
                navController.setGraph(R.xml.auth_graph)
            }
            navController.navigate(R.id.action_global_privacyFragment)
        } else if (!currentUser.userSetupComplete()) {
            //Check name is updated.
            Log.d("DropletDebug", "User setup not complete!")
            if (navController.currentDestination?.id != R.id.codeEntryFragment && navController.currentDestination?.id != R.id.phoneEntryFragment) {
                navController.popBackStack(navController.graph.startDestination, true)
                navController.setGraph(R.xml.auth_graph)
            }
            navController.navigate(R.id.action_global_nameEntryFragment)
        } else if (currentUser.images.size == 0) {
            Log.d("DropletDebug", "User image needed")
            if (navController.currentDestination?.id != R.id.codeEntryFragment && navController.currentDestination?.id != R.id.phoneEntryFragment) {
                navController.popBackStack(navController.graph.startDestination, true)
                navController.setGraph(R.xml.auth_graph)
            }
            navController.navigate(R.id.action_global_pictureEntryFragment)
        } else if (currentUser.needsVerifying) {
                // If the user needs verifying, launch the verification wizard.
            if (navController.currentDestination?.id != R.id.codeEntryFragment && navController.currentDestination?.id != R.id.phoneEntryFragment) {
                navController.popBackStack(navController.graph.startDestination, true)
                navController.setGraph(R.xml.auth_graph)
            }
            navController.navigate(R.id.action_global_verificationFragment)
        } else if (currentUser.verificationIsPending) {
                // Let the user know that verification is pending.
            if (navController.currentDestination?.id != R.id.codeEntryFragment && navController.currentDestination?.id != R.id.phoneEntryFragment) {
                navController.popBackStack(navController.graph.startDestination, true)
                navController.setGraph(R.xml.auth_graph)
            }
            navController.navigate(R.id.action_global_verificationPendingFragment)
        } else if (isPendingMatchNavigation) {
            // Cleared before the graph is replaced, so a later call with the same user does not
            // rebuild the matching graph again.
            isPendingMatchNavigation = false
            navController.popBackStack(navController.graph.startDestination, true)
            navController.setGraph(R.xml.matching_graph)
        }
        // No branch returns early, so this message is logged after every branch as well.
        Log.d("DropletDebug", "None of these options entered!")
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.launch_nav_host_fragment)
        return navController.navigateUp()
    }

    override fun onBackPressed() {
        val fragmentManager = this.supportFragmentManager
        // Only the first child of the first hosted fragment gets to handle the back press.
        val fragment = fragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments?.firstOrNull()

        // A handler that returns true has consumed the press. Anything else falls through to the
        // default back behaviour.
        if (fragment is BackPressHandler && fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        // The auth listener is removed in onDestroy only when the activity is finishing, not when
        // it is destroyed for a configuration change.
        AuthService.addAuthListener()
        AuthService.listener = this

        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID))
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)


    }

    fun saveVerificationData(verificationID : String, phoneNumber : String? ) {
        // getPreferences uses a file private to this activity, so these values can only be read
        // back through this activity's preferences.
        val preferences = this.getPreferences(Context.MODE_PRIVATE)
        if (preferences != null) {
            with(preferences.edit()) {
                // A null phone number writes nothing, so any number stored earlier is kept
                // alongside the new verification ID.
                phoneNumber?.let { putString("phoneNumber", it) }
                putString("verificationID", verificationID)
                apply()
            }
        }
    }

    override fun onDestroy() {
        if (this.isFinishing) {
            AuthService.removeAuthListener()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Purchases are queried again each time the activity returns to the foreground.
        StoreService.queryPurchases()
    }

    override fun onStart() {
        super.onStart()
        // The database goes online here and offline in onStop, paired with the listener
        // registration. Chat and location callbacks therefore reach the activity only while it is
        // visible.
        FirebaseDatabase.getInstance().goOnline()
        LocationService.addListener(this)
        ChatService.addListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles the result of the settings dialog started in needLocationRequest. Result codes
        // other than OK and canceled are ignored.
        if (requestCode == LocationService.REQUEST_CHECK_LOCATION_SETTINGS) {
            if (resultCode == RESULT_OK) {
                LocationService.requestLocation()
            } else if (resultCode ==  RESULT_CANCELED) {
                // Iterates over a copy, so a listener that removes itself inside
                // locationFetchFailed does not disturb the loop. Each listener receives a new
                // generic Error.
                for (listener in LocationService.listeners.toList()) { listener.locationFetchFailed(Error()) }
            }
        } else super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onStop() {
        FirebaseDatabase.getInstance().goOffline()
        ChatService.removeListener(this)
        LocationService.removeListener(this)
        super.onStop()
    }

    //Didlogin/Logout as per authListener
    override fun didLogin() {
        //Push from Auth screen to match.
        isPendingMatchNavigation = false
        // Unlike routeByUserState, this switches to the matching graph unconditionally and drops
        // any pending flag.
        val navController = findNavController(R.id.launch_nav_host_fragment)
        //Destroy the previous path, rebuild.
        navController.popBackStack(navController.graph.startDestination, true)
        navController.setGraph(R.xml.matching_graph)
    }

    override fun didLogoutWithError(err: Error?) {
        isPendingMatchNavigation = false
        val navController = findNavController(R.id.launch_nav_host_fragment)
        //Destroy the previous path, set nav graph as auth screen.
        navController.popBackStack(navController.graph.startDestination, true)
        navController.setGraph(R.xml.auth_graph)
    }

    override fun loggedInLoadingUser() {

        Log.d("DropletDebug", "Launch Activity, loggedInLoadingUser")
        isPendingMatchNavigation = true
        val navController = findNavController(R.id.launch_nav_host_fragment)
        //Destroy the previous path, set nav graph as auth screen.
        if (navController.currentDestination?.id != R.id.codeEntryFragment && navController.currentDestination?.id != R.id.phoneEntryFragment) {
            navController.popBackStack(navController.graph.startDestination, true)
            navController.setGraph(R.xml.auth_graph)
        }
    }

    override fun loadedCurrentUser() {
        Log.d("DropletDebug", "Launch Activity, loadedCurrentUser")
        // Routing happens before the other users are loaded.
        routeByUserState()
        UserService.loadUsers()
    }

    fun clearVerificationData() {
        val preferences = this.getPreferences(Context.MODE_PRIVATE)
        if (preferences != null) {
            // Removes both keys written by saveVerificationData.
            preferences.edit()?.run {
                remove("verificationID")
                remove("phoneNumber")
                apply()
            }
        }
    }

    override fun locationFetchFailed(error: Error) {
        Log.d("DropletDebug", "Error determining location: " + error.localizedMessage)
    }

    override fun needLocationRequest(exception: ResolvableApiException) {
        try {
            // The resolution result comes back through onActivityResult with
            // REQUEST_CHECK_LOCATION_SETTINGS. If the dialog cannot be launched, no result arrives
            // and the listeners are not notified.
            exception.startResolutionForResult(this, LocationService.REQUEST_CHECK_LOCATION_SETTINGS)
        } catch (e: IntentSender.SendIntentException) {
            // The settings dialog could not be shown; nothing else to do.
        }
    }

    //New User Notification stuff

    override fun didReceiveNewMatch(match: User) {
        showNewMatchNotification()
    }

    override fun chatDidReceiveMessage(chat: Chat, message: Message, isNew: Boolean) {
        // A banner appears only for a new message in a chat other than the one currently open, and
        // only when the current user did not send it.
        if (isNew && chat.chatId != ChatService.currentChatId) {
            if (message.senderId != AuthService.currentUser?.uid) {
                showNewMessageNotification()
            }
        }
    }

    fun showNewMatchNotification() {
        // A dark purple banner that lasts two seconds, with its icon hidden and touches outside it
        // disabled.
        Alerter.create(this).also { builder ->
            builder.setText("You Have a New Match")
            builder.setBackgroundColorInt(resources.getColor(R.color.darkPurple))
            builder.setDuration(2000L)
            builder.disableOutsideTouch()
            builder.enableIconPulse(true)
            builder.hideIcon()
            builder.show()
        }
    }

    fun showNewMessageNotification() {
        Alerter.create(this).also { builder ->
            builder.setText("New Message Received")
            builder.setBackgroundColorInt(resources.getColor(R.color.darkPurple))
            builder.setDuration(2000L)
            builder.disableOutsideTouch()
            builder.enableIconPulse(true)
            builder.hideIcon()
            builder.show()
        }
    }

}
