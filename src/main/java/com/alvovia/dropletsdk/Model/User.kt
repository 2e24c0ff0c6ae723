/*
 * Models one profile stored under "users/<uid>" in the Firebase Realtime Database and keeps the
 * local copy and the remote node in step. Property setters write a changed value back only when
 * this instance is the signed-in user and isUpdating is false. updateWithObject raises isUpdating
 * while it applies snapshot data, so values read from the database are never written back. Data
 * arrives once through loadUser or loadUserFilterParamsOnly, or continuously through
 * addUserListener, whose listeners stay in valueListeners until removeListeners detaches them. The
 * like and super-like counters gate actions through limit-lifted timestamps, and isSuitableFor
 * matches two users on age and gender filters.
 */
package com.alvovia.dropletsdk.Model

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.firebase.geofire.GeoLocation
import com.alvovia.dropletsdk.Configuration
import com.alvovia.dropletsdk.DropletBaseApp
import com.alvovia.dropletsdk.DropletConstants
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.LocationService
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import java.util.Calendar
import java.util.Date

/**
 * Open so that subclasses can read extra fields in customUpdateWithObject, add fields in
 * userObjectAsMap and override the like checks and isSuitableFor.
 */
open class User(uid: String) {

    /**
     * Receives userUpdated after every snapshot that addUserListener delivers; loadUser and
     * loadUserFilterParamsOnly do not notify it.
     */
    var listener: UserListener? = null
    val uid: String

    var name: String? = null
        get() = field
        set(value) {
            // The remote write happens only on a real change, for the current user and outside
            // updateWithObject, but the local field is assigned in every case.
            if (field != value) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    firebase.getReference("users/$uid/name").setValue(value)
                }
            }
            field = value
        }
    var birthdate: Date? = null
        get() = field
        set(value) {
            if (field != value) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    // Birthdate is stored remotely as seconds since the epoch
                    val seconds = value?.time?.div(1000)
                    firebase.getReference("users/$uid/filters/birthdate").setValue(seconds)
                }
            }
            field = value
        }
    var age: Int? = null
        get() {
            val birthdate = birthdate ?: return null
            val dob: Calendar = Calendar.getInstance()
            dob.setTime(birthdate)
            val today: Calendar = Calendar.getInstance()
            var age: Int = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

            // Month times 100 plus day gives a number that orders dates within a year. Calendar
            // months start at 0, so a birthdate of 15 Aug 2000 gives 715, and today 10 Mar 2024
            // gives 210; 2024 − 2000 = 24, and since 210 < 715 the result is 23. On the birthday
            // itself both numbers are equal, so there is no decrement.
            if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.MONTH) * 100 + dob.get(Calendar.DAY_OF_MONTH)) {
                age--
            }

            return age
        }

    var gender: Long? = null
        get() = field
        set(value) {
            if (field != value) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    firebase.getReference("users/$uid/filters/gender").setValue(value)
                    field = value
                    // Geo nodes are refreshed after the write and for the new value, because the gender filter changed.
                    LocationService.updateUserGeoNodes()
                }
            }
            field = value
        }
    var interestedIn: Long? = null
        get() = field
        set(value) {
            if (field != value) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    firebase.getReference("users/$uid/filters/interestedIn").setValue(value)
                    field = value
                    LocationService.updateUserGeoNodes()
                }
            }
            field = value
        }
    var work: String? = null
        get() = field
        set(value) {
            if (field != value) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    firebase.getReference("users/$uid/work").setValue(value)
                }
            }
            field = value
        }
    var school: String? = null
        get() = field
        set(value) {
            if (field != value) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    firebase.getReference("users/$uid/school").setValue(value)
                }
            }
            field = value
        }
    var images: List<String> = emptyList()
        get() = field
        set(value) {
            // Runs whether or not isUpdating is set, so a new first image that arrives from the
            // database also sends the broadcast. firstOrNull treats an empty list as null, so
            // going from empty to one image, or the reverse, counts as a change.
            if (field.firstOrNull() != value.firstOrNull() && isCurrentUser) {
                LocalBroadcastManager.getInstance(DropletBaseApp.getAppContext())
                        .sendBroadcast(Intent(DropletConstants.userProfileImageUpdatedBroadcast))
            }
            if (field != value) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    firebase.getReference("users/$uid/images").setValue(value)
                }
            }
            field = value
        }
    var about: String? = null
        set(value) {
            if (field != value) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    firebase.getReference("users/$uid/about").setValue(value)
                }
            }
            field = value
        }
    var location: GeoLocation? = null
        get() = field
        set(value) {
            // Compares coordinates, not GeoLocation instances. A null location writes null to both
            // lat and lon, which removes those keys in Firebase.
            if (location?.latitude != value?.latitude || location?.longitude != value?.longitude) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    firebase.getReference("users/$uid/lat").setValue(value?.latitude)
                    firebase.getReference("users/$uid/lon").setValue(value?.longitude)
                }
            }
            field = value
        }

    /**
     * Changed remotely only through setLikeCount; updateWithObject assigns it directly, so loaded
     * counts are not written back.
     */
    private var likeCount: Long = 0
    private var superLikeCount: Long = 0
    var isSuperlike: Boolean = false

    /**
     * Stored remotely in milliseconds, unlike birthdate. The epoch default lies in the past, so
     * likes are allowed until a limit has been reached.
     */
    var likeLimitLifted: Date = Date(0)
        get() = field
        set(value) {
            if (field != value) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    firebase.getReference("users/$uid/like_limit_lifted").setValue(value.time)
                }
            }
            field = value
        }

    var superLikeLimitLifted: Date = Date(0)
        get() = field
        set(value) {
            if (field != value) {
                if (isCurrentUser && !isUpdating) {
                    val firebase = FirebaseDatabase.getInstance()
                    firebase.getReference("users/$uid/superlike_limit_lifted").setValue(value.time)
                }
            }
            field = value
        }

    /**
     * Set only when loadUser receives data, not by addUserListener or loadUserFilterParamsOnly.
     */
    var initialLoadComplete: Boolean = false
    /**
     * Guard read by every remote-writing setter; true only while updateWithObject is running.
     */
    var isUpdating: Boolean = false

    /**
     * The same defaults are restored by updateWithObject when the filters node lacks minAge or
     * maxAge.
     */
    private var minAge: Long = 18
    private var maxAge: Long = 60
    /**
     * Filled only by addUserListener and emptied by removeListeners.
     */
    var valueListeners: HashMap<DatabaseReference, ValueEventListener> = HashMap()


    init {
        this.uid = uid
    }

    /**
     * onFirstLoad runs once, after the first snapshot has been applied, and onChange runs for
     * every snapshot. The loaded flag belongs to each call, so separate calls each get their own
     * first load.
     */
    fun addUserListener(onFirstLoad: (()->Unit)?, onChange: (()->Unit)?) {
        var loaded = false
        val userQuery = FirebaseDatabase.getInstance().getReference("users/$uid")
        val valueEventListener = object: ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                // A missing node logs out the current user only after a first snapshot has
                // arrived. A missing node on the first snapshot leaves the fields as they are but
                // still fires onFirstLoad and onChange.
                if (!p0.exists() && loaded && isCurrentUser) {
                    AuthService.logout(null)
                } else {
                    val data = p0.getValue(false)
                    if (data is Map<*,*>) {
                        updateWithObject(data)
                    }
                    if (!loaded) {
                        onFirstLoad?.invoke()
                        loaded = true
                    }
                    onChange?.invoke()
                    listener?.userUpdated()
                }
            }

            // Errors are ignored, so neither callback runs when the listener is cancelled.
            override fun onCancelled(p0: DatabaseError) {

            }
        }
        userQuery.addValueEventListener(valueEventListener)
        valueListeners.put(userQuery, valueEventListener)
    }

    fun incrementLikeCount() {
        // A negative limit turns counting off. With a limit of 5, counts 0 to 3 step up by one; at
        // count 4 the fifth like resets the count to 0 and sets likeLimitLifted to now plus the
        // wait time, taken as milliseconds. A limit of 0 or 1 does this on every call.
        if (isCurrentUser && Configuration.likeLimit() >= 0) {
            if (likeCount >= Configuration.likeLimit() - 1) {
                setLikeCount(0)
                likeLimitLifted = Date(Date().time + Configuration.likeLimitWaitTime)
            } else {
                setLikeCount(likeCount + 1)
            }
        }
    }

    fun incrementSuperLikeCount() {
        if (isCurrentUser && Configuration.superLikeLimit() >= 0) {
            if (superLikeCount >= Configuration.superLikeLimit() - 1) {
                setSuperLikeCount(0)
                superLikeLimitLifted = Date(Date().time + Configuration.superLikeLimitWaitTime)
            } else {
                setSuperLikeCount(superLikeCount + 1)
            }
        }
    }

    /**
     * True once the lift time is strictly earlier than the current time.
     */
    open fun isAllowedToLike(): Boolean {
        return likeLimitLifted.before(Date())
    }

    open fun isAllowedToSuperLike(): Boolean {
        return superLikeLimitLifted.before(Date())
    }

    /**
     * False when no user is signed in, so every remote write is skipped for such instances.
     */
    val isCurrentUser: Boolean
        get() {
            return uid == AuthService.currentUser?.uid
        }

    /**
     * This user's age is tested only against the other user's minAge and maxAge range, and the
     * genders must match in both directions. If any age or Gender.from result is null, the method
     * returns false.
     */
    open fun isSuitableFor(user: User): Boolean {

        val ownAge = this.age
        val otherUserAge = user.age

        val ownGender = Gender.from(this.gender)
        val ownInterestedIn = Gender.from(this.interestedIn)
        val otherUserGender = Gender.from(user.gender)
        val otherUserInterestedIn = Gender.from(user.interestedIn)

        if (ownAge == null || otherUserAge == null || ownGender == null || ownInterestedIn == null ||
                otherUserGender == null || otherUserInterestedIn == null) return false

        return (
                ownAge    >= user.minAge      &&
                ownAge    <= user.maxAge      &&
                otherUserInterestedIn contains ownGender &&
                ownInterestedIn contains otherUserGender)
    }

    /**
     * Reads the node once. onComplete runs after the data has been applied, and it also runs on
     * cancellation with nothing changed.
     */
    fun loadUser(onComplete: (()->Unit)?) {

        val firebase = FirebaseDatabase.getInstance()
        val dbRef = firebase.getReference("users/$uid")
        dbRef.addListenerForSingleValueEvent(object: ValueEventListener{
            override fun onDataChange(p0: DataSnapshot) {
                initialLoadComplete = true
                val data = p0.getValue(false)
                if (data is Map<*,*>) {
                    updateWithObject(data)
                }
                onComplete?.invoke()
            }

            override fun onCancelled(p0: DatabaseError) {
                onComplete?.invoke()
            }
        })
    }

    /**
     * Wraps the filters node as a summary so that updateWithObject can parse it. Because every
     * other key is then absent, name, work, school and about become null, images becomes empty and
     * both counts drop to 0 locally, without any remote write.
     */
    internal fun loadUserFilterParamsOnly(onComplete: (() -> Unit)?) {

        val firebase = FirebaseDatabase.getInstance()
        val dbRef = firebase.getReference("users/$uid/filters")
        dbRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {

                val data = p0.getValue(false)
                if (data is Map<*,*>) {
                    updateWithObject(hashMapOf("filters" to data))
                }
                onComplete?.invoke()
            }

            override fun onCancelled(p0: DatabaseError) {
                onComplete?.invoke()
            }
        })
    }

    /**
     * Detaches each registered listener, then empties the map so that repeated calls do nothing.
     */
    fun removeListeners() {
        for ((ref, listener) in valueListeners) {
            ref.removeEventListener(listener)
        }
        valueListeners.clear()
    }

    /**
     * Private so that only incrementLikeCount changes the remote count; the write follows the same
     * rules as the property setters.
     */
    private fun setLikeCount(value: Long) {
        if (likeCount != value) {
            if (isCurrentUser && !isUpdating) {
                val firebase = FirebaseDatabase.getInstance()
                firebase.getReference("users/$uid/like_count").setValue(value)
            }
        }
        likeCount = value
    }

    private fun setSuperLikeCount(value: Long) {
        if (superLikeCount != value) {
            if (isCurrentUser && !isUpdating) {
                val firebase = FirebaseDatabase.getInstance()
                firebase.getReference("users/$uid/superlike_count").setValue(value)
            }
        }
        superLikeCount = value
    }

    fun getMaxAge(): Long {
        return maxAge
    }

    /**
     * Writes under filters/maxAge only for the current user outside updates; setMinAge mirrors
     * this for minAge.
     */
    fun setMaxAge(value: Long) {
        if (maxAge != value) {
            if (isCurrentUser && !isUpdating) {
                val firebase = FirebaseDatabase.getInstance()
                firebase.getReference("users/$uid/filters/maxAge").setValue(value)
            }
        }
        maxAge = value
    }

    fun getMinAge(): Long {
        return minAge
    }

    fun setMinAge(value: Long) {
        if (minAge != value) {
            if (isCurrentUser && !isUpdating) {
                val firebase = FirebaseDatabase.getInstance()
                firebase.getReference("users/$uid/filters/minAge").setValue(value)
            }
        }
        minAge = value
    }

    /**
     * Stores the map from userObjectAsMap as JSON in the app's private preferences, with the uid
     * as key. Birthdate goes in as a Gson-serialized Date rather than seconds, and location,
     * counts and the age range are left out.
     */
    internal fun storeCachedUser() {
        val gson = Gson()
        val userObject = gson.toJson(userObjectAsMap())
        val prefs = DropletBaseApp.getAppContext().getSharedPreferences("DropletSharedPreferences", Context.MODE_PRIVATE)
        val editor = prefs?.edit()
        editor?.putString(uid, userObject)?.apply()
    }

    internal fun updateLastSignin() {
        val firebase = FirebaseDatabase.getInstance()
        // ServerValue.TIMESTAMP is replaced with the server's time when the write reaches the
        // database.
        firebase.getReference("users/$uid/last_sign_in").setValue(ServerValue.TIMESTAMP)
    }

    /**
     * Keys that are absent reset name, work, school, about, gender and interestedIn to null,
     * images to empty and the counts to 0. Birthdate, location and both limit-lifted dates keep
     * their previous values unless a value of the right type is present.
     */
    internal fun updateWithObject(summary: Map<*,*>) {
        isUpdating = true
        val filters = summary["filters"]
        if (filters is Map<*,*>) {
            if (filters["birthdate"] is Long) {
                // Converts seconds to milliseconds, for example 86400 becomes 86400000, one day
                // after the epoch. A non-Long value, such as a Double, is ignored.
                val birthdateSeconds = filters["birthdate"] as Long
                birthdate = Date(birthdateSeconds * 1000)
            }

            gender = filters["gender"] as? Long
            interestedIn = filters["interestedIn"] as? Long

            minAge = filters["minAge"] as? Long ?: 18
            maxAge = filters["maxAge"] as? Long ?: 60
        }

        name = summary["name"] as? String

        work = summary["work"] as? String
        school = summary["school"] as? String

        // If images is missing or not a list, it becomes empty, which for the current user can
        // also send the profile image broadcast.
        images = summary["images"] as? List<String> ?: emptyList()

        about = summary["about"] as? String

        // Location changes only when both coordinates are numbers (whole ones are read back as Long).
        if (summary["lat"] is Number && summary["lon"] is Number) {
            val lat = (summary["lat"] as Number).toDouble()
            val lon = (summary["lon"] as Number).toDouble()
            location = GeoLocation(lat, lon)
        }

        likeCount = summary["like_count"] as? Long ?: 0
        if (summary["like_limit_lifted"] is Long) {
            val likeLifted = summary["like_limit_lifted"] as Long
            likeLimitLifted = Date(likeLifted)
        }

        superLikeCount = summary["superlike_count"] as? Long ?: 0
        if (summary["superlike_limit_lifted"] is Long) {
            val superLikeLifted = summary["superlike_limit_lifted"] as Long
            superLikeLimitLifted = Date(superLikeLifted)
        }

        // Called while isUpdating is still true, so subclass setters that follow the same guard do
        // not write back either.
        customUpdateWithObject(summary)
        isUpdating = false
    }

    open fun customUpdateWithObject(summary: Map<*,*>) {

    }

    /**
     * Null fields are left out of the map. filters is always present, even if empty, and images is
     * always present.
     */
    open fun userObjectAsMap(): HashMap<String,Any> {
        var data = HashMap<String,Any>()
        name?.let{ data["name"] = it }
        // `let` on the receiver simply returns the filters map built inside the block.
        data["filters"] = let {
            val filters = HashMap<String, Any>()
            birthdate?.let { filters["birthdate"] = it }
            gender?.let { filters["gender"] = it }
            interestedIn?.let { filters["interestedIn"] = it }
            filters
        }
        work?.let { data["work"] = it }
        school?.let { data["school"] = it }
        data["images"] = images
        about?.let { data["about"] = it }
        return data
    }

    /**
     * A profile counts as set up with a non-empty name, a birthdate, a gender and an interestedIn
     * value; work, school, images and about are optional.
     */
    fun userSetupComplete() : Boolean {
        return !(name == null || name!!.isEmpty() || birthdate == null || gender == null || interestedIn == null)
    }
}
