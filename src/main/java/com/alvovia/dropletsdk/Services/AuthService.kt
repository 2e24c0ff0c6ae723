/*
 * Signs users in to Firebase Auth with a Facebook token or phone verification, and keeps
 * currentUser and the other services in step with the Firebase auth state. Once addAuthListener
 * has run, a sign-in builds the user from the configured user type and fills it from a cached copy
 * in shared preferences. After a forced ID token refresh it then uploads the FCM token, watches
 * the banned flag and starts the user listeners. A sign-out drops the cache, listeners and service
 * state and broadcasts the logout. logout and deleteAccount remove this device's token and call
 * signOut, and that cleanup happens in the listener's signed-out branch.
 */
package com.alvovia.dropletsdk.Services

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.util.Log

import com.alvovia.dropletsdk.Configuration
import com.alvovia.dropletsdk.DropletBaseApp
import com.alvovia.dropletsdk.DropletConstants
import com.alvovia.dropletsdk.Model.Gender
import com.alvovia.dropletsdk.Model.User
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Single process-wide auth state. Its first use also reads ConnectionService.connected once,
 * through init.
 */
object AuthService {
    /**
     * Gets the login steps in order: loggedInLoadingUser or didLogin, then loadedCurrentUser, and
     * didLogoutWithError(null) on sign-out.
     */
    var listener: AuthServiceListener? = null
    /**
     * Each call passes a triple where the code fills at most one of credential, verification id or
     * error.
     */
    var phoneVerificationHandler: PhoneVerificationHandler? = null

    /**
     * Set by the auth listener on sign-in and set to null in its signed-out branch.
     */
    var currentUser: User? = null
    /**
     * Paired with bannedListener: addBannedListener sets both and clearBannedListener nulls both.
     */
    private var bannedRef: Query? = null
    private var bannedListener: ValueEventListener? = null
    /**
     * Non-null while registered, which makes repeated addAuthListener calls no-ops.
     */
    private var authStateListener: FirebaseAuth.AuthStateListener? = null

    init {
        ConnectionService.connected
    }

    fun loginWithFB(accessToken: String, onComplete: (Error?) -> Unit) {
        // The profile is fetched once the credential task succeeds, so currentUser fields can be
        // filled from Facebook.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(accessToken)).addOnSuccessListener {
            loadFBProfile {
                onComplete(null)
            }
        }.addOnFailureListener {
            onComplete(Error(it.localizedMessage, it))
        }
    }

    fun loginWithPhone(phoneNumber: String) {
        // The verification times out after 60 seconds, and `Executor { it.run() }` runs each
        // callback directly on whichever thread delivers it.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, Executor { it.run() }, object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential?) {
                // Auto-verification reports the credential first; a successful sign-in then
                // reaches the auth listener, so only a failure is reported back here.
                phoneVerificationHandler?.receivedPhoneVerificationResult(credential, null, null)
                if (credential != null) {
                    FirebaseAuth.getInstance().signInWithCredential(credential).addOnFailureListener {
                        phoneVerificationHandler?.receivedPhoneVerificationResult(null, null, Error(it.localizedMessage, it))
                    }
                }
            }

            override fun onVerificationFailed(exception: FirebaseException?) {
                phoneVerificationHandler?.receivedPhoneVerificationResult(null, null, Error(exception?.localizedMessage, exception))
            }

            override fun onCodeSent(verificationId: String?, token: PhoneAuthProvider.ForceResendingToken?) {
                // The handler needs this id to build a credential from the code the user enters.
                phoneVerificationHandler?.receivedPhoneVerificationResult(null, verificationId, null)
            }
        })
    }

    fun performPhoneVerification(context: Context?, phoneNumber: String?) {
        // A null phone number returns without starting verification.
        loginWithPhone(phoneNumber ?: return)
    }

    /**
     * Shows the error of a failed phone verification in an alert over the activity. Nothing is
     * shown without an activity or an error.
     */
    fun phoneVerificationError(activity: Activity?, error: Error?) {
        if (activity == null || error == null) return
        AlertDialog.Builder(activity).setTitle("Error").setMessage(error.message).setPositiveButton("Close", null).show()
    }

    fun uploadFCMToken() {
        // The token can be null, and then nothing is uploaded.
        val token = FirebaseInstanceId.getInstance().token
        val userId = this.currentUser?.uid
        if (token != null && userId != null) {
            // Each device token is a key set to true under user_tokens/uid, so updateChildren adds
            // this device without removing the user's other tokens.
            FirebaseDatabase.getInstance().getReference("user_tokens/$userId").updateChildren(mapOf(token to true))
        }
    }

    fun deleteAccount(onComplete: ((Error?) -> Unit)?) {
        // With no signed-in user, onComplete gets null and nothing is deleted; `?: Unit` keeps the
        // return typed when onComplete is null.
        val userId = this.currentUser?.uid ?: return onComplete?.invoke(null) ?: Unit
        FirebaseDatabase.getInstance().getReference("users/$userId").removeValue(object : DatabaseReference.CompletionListener {
            override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                // A database error stops here, so the user stays signed in.
                if (error != null) return onComplete?.invoke(Error(error.message)) ?: Unit
                logout(onComplete)
            }
        })
    }

    fun logout(complete: ((Error?) -> Unit)?) {
        // Must run before signOut, because it reads currentUser.uid, which the listener's
        // signed-out branch sets to null.
        deleteUserTokens()
        FirebaseAuth.getInstance().signOut()
        try {
            // A Facebook logout failure is only logged, and complete is still called with null.
            LoginManager.getInstance().logOut()
        } catch (ex: Exception) {
            Log.e("Droplet", "Error logging out of Facebook")
        }
        // Called right away, without waiting for the auth listener to finish the logout cleanup.
        complete?.invoke(null)
    }

    fun addAuthListener() {
        if (this.authStateListener != null) {
            return
        }

        this.authStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            if (user != null) {
                val uid = user.uid
                // Calls the first constructor of the configured user type with the uid as its
                // single argument.
                this.currentUser = Configuration.userType.constructors.first().call(uid)
                val defaults = DropletBaseApp.getAppContext().getSharedPreferences("DropletSharedPreferences", Context.MODE_PRIVATE)
                // The cached user is JSON stored under the uid key. On a hit, listeners get
                // didLogin at once; otherwise they get loggedInLoadingUser until the remote load.
                if (defaults.contains(uid)) {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        val cachedUser = Gson().fromJson(defaults.getString(uid, ""), object : TypeToken<HashMap<String, Any>>() {}.type) as HashMap<String, Any>
                        this.currentUser?.updateWithObject(cachedUser)
                        this.listener?.didLogin()
                    } catch (exception: Exception) {
                        // An unreadable cache entry is deleted so the next login does not fail on
                        // it again.
                        val editor = defaults.edit()
                        editor.remove(uid).apply()
                        this.listener?.loggedInLoadingUser()
                    }
                } else {
                    this.listener?.loggedInLoadingUser()
                }

                LocalBroadcastManager.getInstance(DropletBaseApp.getAppContext()).sendBroadcast(Intent(DropletConstants.userDidLoginBroadcast))
                // Everything below waits for a forced token refresh, and checkToken logs out
                // instead when the account is missing or disabled.
                checkToken {
                    this.uploadFCMToken()
                    this.addBannedListener()
                    UserSettings.loadRemoteSettings()
                    ChatService.didLogin()
                    // The first closure records the sign-in and reports loadedCurrentUser. The
                    // second broadcasts currentUserUpdated and rewrites the cached copy.
                    this.currentUser?.addUserListener({
                        this.currentUser?.updateLastSignin()
                        this.listener?.loadedCurrentUser()
                    }, {
                        LocalBroadcastManager.getInstance(DropletBaseApp.getAppContext()).sendBroadcast(Intent(DropletConstants.currentUserUpdatedBroadcast))
                        this.currentUser?.storeCachedUser()
                    })
                }
            } else {
                val defaults = DropletBaseApp.getAppContext().getSharedPreferences("DropletSharedPreferences", Context.MODE_PRIVATE)
                val editor = defaults.edit()
                // Drops the cached copy of the user who was signed in, so that uid's next login
                // starts from loggedInLoadingUser.
                editor.remove(this.currentUser?.uid).apply()

                this.currentUser?.removeListeners()
                this.currentUser = null
                this.resetServices()
                LocalBroadcastManager.getInstance(DropletBaseApp.getAppContext()).sendBroadcast(Intent(DropletConstants.userDidLogoutBroadcast))
                this.listener?.didLogoutWithError(null)
            }
        }
        // Firebase also calls the listener once on registration with the current state, so an
        // existing session goes through the signed-in branch right away.
        FirebaseAuth.getInstance().addAuthStateListener(this.authStateListener!!)
        Log.d("DropletDebug", "Auth State Listener Added")
    }

    fun removeAuthListener() {
        authStateListener?.let {
            FirebaseAuth.getInstance().removeAuthStateListener(it)
        }
        // Cleared so that a later addAuthListener registers again. currentUser and the services
        // are left as they are.
        authStateListener = null
    }

    private fun checkToken(onComplete: () -> Unit) {
        // getIdToken(true) asks the server for a fresh token. With no Firebase user the chain is
        // null and onComplete never runs.
        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                ?.addOnSuccessListener { result ->
                    onComplete()
                }
                ?.addOnFailureListener { error ->
                    try {
                        // Rethrowing lets the catch clauses sort the failure by type. Every
                        // FirebaseAuthException goes to the first clause, so for codes other than
                        // the two listed neither logout nor onComplete runs. Other exceptions
                        // still continue with onComplete.
                        throw error
                    } catch (e: FirebaseAuthException) {
                        when (e.errorCode) {
                            "ERROR_USER_NOT_FOUND" -> logout(null)
                            "ERROR_USER_DISABLED" -> logout(null)
                        }
                    } catch (e: Exception) {
                        onComplete()
                    }

                }
    }

    internal fun addBannedListener() {
        val user = this.currentUser ?: return
        // Watches the banned/uid node for the current user only.
        bannedRef = FirebaseDatabase.getInstance().getReference("banned/${user.uid}")
        bannedListener = bannedRef?.addValueEventListener(object: ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // getValue(false) returns the raw value, so only a stored boolean true logs out; a
                // missing node or any other value does nothing.
                if (snapshot.getValue(false) == true) {
                    logout(null)
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
    }

    private fun clearBannedListener() {
        // The guard is on the listener, since the ref and listener are always set and cleared
        // together.
        if (bannedListener != null) {
            bannedRef?.removeEventListener(bannedListener!!)
            bannedListener = null
            bannedRef = null
        }
    }

    /**
     * Removes only this device's token, so the user's other devices keep their notifications.
     */
    private fun deleteUserTokens() {
        val token = FirebaseInstanceId.getInstance().token
        val userId = currentUser?.uid
        if (token != null && userId != null) {
            // Deletes the same token key that uploadFCMToken wrote, leaving other devices' keys.
            FirebaseDatabase.getInstance().getReference("user_tokens/$userId/$token").removeValue()
        }
    }

    private fun loadFBProfile(onComplete: () -> Unit) {
        // Uses Facebook's current access token rather than the one given to loginWithFB.
        // onComplete runs even when obj is null, so login finishes without profile data.
        val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { obj, response ->
            if (obj != null) {
                this.parseFBName(obj)
                this.parseFBBirthday(obj)
                // Name and birthday always overwrite the user's values, but gender is taken from
                // Facebook only when none is set yet.
                if (currentUser?.gender == null) {
                    this.parseFBGender(obj)
                }
            }
            onComplete()
        }

        val parameters = Bundle()
        // Work, education and picture are requested too, but only first_name, birthday and gender
        // are read here.
        parameters.putString("fields", "first_name,birthday,gender,work,education,picture.width(500).height(500)")
        request.parameters = parameters
        request.executeAsync()
    }

    private fun parseFBName(json: JSONObject) {
        if (!json.isNull("first_name")) {
            currentUser?.name = json.getString("first_name")
        }
    }

    private fun parseFBBirthday(json: JSONObject) {
        if (!json.isNull("birthday")) {
            // Parses month/day/year order with the US locale, independent of the device locale.
            val formatter = SimpleDateFormat("MM/dd/yyyy", Locale.US)
            val date = formatter.parse(json.getString("birthday"))
            currentUser?.birthdate = date
        }
    }

    internal fun parseFBGender(json: JSONObject) {
        if (!json.isNull("gender")) {
            val gender = json.getString("gender")
            // A male user defaults to interested in female and a female user to male, unless
            // interestedIn is already set. Any other gender string leaves both fields unchanged.
            if (gender == "male") {
                currentUser?.gender = Gender.male.rawValue
                if (currentUser?.interestedIn == null) {
                    currentUser?.interestedIn = Gender.female.rawValue
                }
            } else if (gender == "female") {
                currentUser?.gender = Gender.female.rawValue
                if (currentUser?.interestedIn == null) {
                    currentUser?.interestedIn = Gender.male.rawValue
                }
            }
        }
    }

    internal fun resetServices() {
        // Resets the chat, user and settings services and then removes the banned listener, which
        // addBannedListener sets up again on the next sign-in.
        ChatService.removeListeners()
        UserService.resetService()
        UserSettings.resetUserSettings()
        this.clearBannedListener()
    }
}
