/*
 * Keeps the user's settings in one singleton. Local fields are saved to the "UserSettings"
 * SharedPreferences on every assignment, while showMe and the two notification flags are mirrored
 * to the Firebase Realtime Database at user_settings/<uid>. The init block calls
 * initializeDefaultValues, which reads the local fields back and resets the remote ones to true.
 * loadRemoteSettings then fetches the user's node once, applies it through the same setters, and
 * only afterwards sets remoteSettingsLoaded, which from then on lets remote setters write.
 * hasInited blocks saving and remote setters while values are loaded.
 */
package com.alvovia.dropletsdk.Services

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alvovia.dropletsdk.DropletBaseApp
import com.alvovia.dropletsdk.DropletConstants
import com.alvovia.dropletsdk.Model.LabelledLocation
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object UserSettings {

    /**
     * Each local setter stores the value and then saves every local field together; before
     * hasInited is set, saveSettings returns without writing.
     */
    var maxDistance = 25
        set(value) {
            field = value
            saveSettings()
        }
    var locations = listOf<LabelledLocation>()
        set(value) {
            field = value; saveSettings()
        }
    var activeLocation = -1
        set(value) {
            field = value; saveSettings()
        }
    var inAppSounds = true
        set(value) {
            field = value; saveSettings()
        }
    var haveTappedPass = true
        set(value) {
            field = value; saveSettings()
        }
    var haveSwipedPass = true
        set(value) {
            field = value;saveSettings()
        }
    var haveTappedLike = true
        set(value) {
            field = value;saveSettings()
        }
    var haveSwipedLike = true
        set(value) {
            field = value;saveSettings()
        }
    var haveTappedSuperLike = true
        set(value) {
            field = value;saveSettings()
        }
    var haveSwipedSuperLike = true
        set(value) {
            field = value;saveSettings()
        }

    //    Remote
    var showMe = true
        set(value) {
            // Unchanged values and assignments before initialization are dropped, and the field
            // keeps its value. Otherwise geo nodes are reset when hiding and updated when showing,
            // and the value goes to Firebase only once remote settings are loaded and a user is
            // signed in.
            if (field == value || !hasInited) return

            if (!value) {
                LocationService.resetUserGeoNodes()
            } else {
                LocationService.updateUserGeoNodes()
            }


            val user = AuthService.currentUser
            if (remoteSettingsLoaded && user != null) {
                FirebaseDatabase.getInstance().getReference("user_settings/${user.uid}/showMe").setValue(value)
            }

            field = value
        }
    var matchNotifications = true
        set(value) {
            // Unlike showMe, an equal value still reaches the field; Firebase is written only for
            // a change after remote settings are loaded with a signed-in user, and
            // messageNotifications follows the same rule.
            if (!hasInited) return

            val user = AuthService.currentUser

            if (field != value && remoteSettingsLoaded && user != null) {
                FirebaseDatabase.getInstance().getReference("user_settings/${user.uid}/matchNotifications").setValue(value)
            }
            field = value
        }
    var messageNotifications = true
        set(value) {
            if (!hasInited) return

            val user = AuthService.currentUser

            if (field != value && remoteSettingsLoaded && user != null) {
                FirebaseDatabase.getInstance().getReference("user_settings/${user.uid}/messageNotifications").setValue(value)
            }
            field = value

        }
    /**
     * Stays false until a remote fetch completes, so the true defaults set during initialization
     * are not pushed over the user's stored values.
     */
    var remoteSettingsLoaded = false
    var hasInited = false

    init {
        initializeDefaultValues()
    }

    /**
     * All local fields go into one editor committed with apply(), which writes asynchronously;
     * locations are stored as a Gson JSON string.
     */
    private fun saveSettings() {
        if (!hasInited) return

        val sharedPref = DropletBaseApp.instance.getSharedPreferences("UserSettings", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            //            User Defaults
            putInt("maxDistance", maxDistance)

//            Tutorial
            putInt("activeLocation", activeLocation)
            putBoolean("inAppSounds", inAppSounds)
            putBoolean("haveTappedPass", haveTappedPass)
            putBoolean("haveSwipedPass", haveSwipedPass)
            putBoolean("haveTappedLike", haveTappedLike)
            putBoolean("haveSwipedLike", haveSwipedLike)
            putBoolean("haveTappedSuperLike", haveTappedSuperLike)
            putBoolean("haveSwipedSuperLike", haveSwipedSuperLike)
            putString("locations", Gson().toJson(locations))
            apply()
        }
    }

    private fun updateSettingsWith(settings: Map<*, *>) {
        // A missing or non-Boolean entry keeps the current value; for example {showMe=false}
        // changes only showMe. remoteSettingsLoaded is still false here, so these setters do not
        // write back to Firebase.
        showMe = settings.get("showMe") as? Boolean ?: showMe
        matchNotifications = settings.get("matchNotifications") as? Boolean ?: matchNotifications
        messageNotifications = settings.get("messageNotifications") as? Boolean ?: messageNotifications

    }

    fun initializeDefaultValues() {
        // hasInited is cleared first so that the local setters below skip saving; it is set again
        // before the remote values, whose setters ignore writes until then.
        hasInited = false
        val preferences = DropletBaseApp.instance.getSharedPreferences("UserSettings", Context.MODE_PRIVATE)
        maxDistance = preferences.getInt("maxDistance", 25)
        activeLocation = preferences.getInt("activeLocation", -1)
        inAppSounds = preferences.getBoolean("inAppSounds", true)
        // Tutorial flags read as false when absent, unlike the true initializers on their
        // declarations.
        haveTappedPass = preferences.getBoolean("haveTappedPass", false)
        haveSwipedPass = preferences.getBoolean("haveSwipedPass", false)
        haveTappedLike = preferences.getBoolean("haveTappedLike", false)
        haveSwipedLike = preferences.getBoolean("haveSwipedLike", false)
        haveTappedSuperLike = preferences.getBoolean("haveTappedSuperLike", false)
        haveSwipedSuperLike = preferences.getBoolean("haveSwipedSuperLike", false)
        try {
            // The TypeToken carries the generic List<LabelledLocation> type to Gson; any parse
            // exception leaves an empty list.
            val typeToken = object : TypeToken<List<LabelledLocation>>() {}.type

            locations = Gson().fromJson<List<LabelledLocation>>(preferences.getString("locations", ""), typeToken)
        } catch (ignored: Exception) {

            locations = listOf()
        }

        hasInited = true
//            Remote
        showMe = true

        matchNotifications = true
        messageNotifications = true
    }

    fun loadRemoteSettings() {
        // Without a signed-in user nothing is fetched and remoteSettingsLoaded stays false.
        val user = AuthService.currentUser ?: return

        FirebaseDatabase.getInstance().getReference("user_settings/${user.uid}").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {

                val settings = p0.getValue(false)
                // A node that is missing or not a map skips the update but still sends the
                // broadcast and marks settings loaded.
                if (settings is Map<*, *>) {
                    updateSettingsWith(settings)
                }

                LocalBroadcastManager.getInstance(DropletBaseApp.instance).sendBroadcast(Intent(DropletConstants.userSettingsUpdatedBroadcast))
                remoteSettingsLoaded = true
            }

            // On cancellation remoteSettingsLoaded stays false, so remote setters keep skipping
            // Firebase writes.
            override fun onCancelled(p0: DatabaseError) {

            }

        })
    }

    fun resetUserSettings() {
        val preferences = DropletBaseApp.instance.getSharedPreferences("UserSettings", Context.MODE_PRIVATE)
        with(preferences.edit()) {
            clear()
            apply()
        }
        // Cleared before reinitializing, so resetting showMe from false to true reruns the geo
        // update but sends nothing to Firebase.
        remoteSettingsLoaded = false
        initializeDefaultValues()
    }

}
