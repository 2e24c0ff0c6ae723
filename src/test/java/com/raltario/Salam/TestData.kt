/*
 * Writes to and reads from the Firebase Realtime Database and Auth directly and then drains the
 * main looper, so each call's callbacks have run before it returns; tests use these helpers to
 * seed users and to check what the app stored.
 */
package com.raltario.Salam

import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Puts data in as another client would, through the stand-ins' public calls (shared by the tests). */
object TestData {
    fun db(path: String): DatabaseReference = FirebaseDatabase.getInstance().getReference(path)

    /** Runs what is posted to the main thread (database events, sign-in results). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The value stored at path now (as a listener gets it: integral numbers as Long, maps as Map). */
    fun read(path: String): Any? {
        // The value is filled in by the single-value callback during idle(); if that callback has
        // not fired by then, null is returned, the same as for a path with no data.
        var value: Any? = null
        db(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return value
    }

    /** The receivers the app's LocalBroadcastManager holds now (its own map: no public call lists them). */
    fun localReceivers(): Set<Any?> {
        // setAccessible lets the private map be read; its keys are the receiver objects registered
        // now.
        val receivers = LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }
        return (receivers.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())) as Map<*, *>).keys
    }

    /** Signs in through the Auth stand-in (a Facebook token stands for one account) and returns the uid. */
    fun signIn(token: String): String {
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token))
        idle()
        // currentUser!! turns a sign-in that has not finished after idle() into an immediate
        // NullPointerException.
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    /** A user whose set-up is complete; gender and interestedIn are Gender raw values (1 male, 2 female). */
    fun putUser(uid: String, name: String, gender: Long, interestedIn: Long, lat: Double = 51.5, lon: Double = -0.12,
                birthYearsAgo: Int = 25, status: String = "verified", images: List<String> = listOf("users/$uid/0.jpg")) {
        // Seconds since the epoch, counting every year as 365 days, so 25 years is 788,400,000 s
        // before now and leap days leave the birthdate a few days after the calendar date.
        val birthdate = System.currentTimeMillis() / 1000 - birthYearsAgo * 365L * 86400
        // setValue replaces the whole user node, so earlier fields at this path are gone; minAge
        // 18 and maxAge 60 are written as Long like the other whole numbers.
        db("users/$uid").setValue(mapOf(
            "name" to name, "images" to images, "lat" to lat, "lon" to lon, "privacyAccepted" to 1_600_000_000L,
            "filters" to mapOf("birthdate" to birthdate, "gender" to gender, "interestedIn" to interestedIn,
                "minAge" to 18L, "maxAge" to 60L, "verification_status" to status)))
        idle()
    }
}
