/*
 * Extends the SDK's User with profile and filter fields that are mirrored in the Firebase Realtime
 * Database under users/<uid>. Each setter writes only when the value changes, the object is the
 * current user and isUpdating is false, so assigning a field in the app both stores it locally and
 * pushes it. customUpdateWithObject fills the fields from a map whose keys follow the same paths.
 * isSuitableFor adds a filter-string check and a height range to the inherited match test.
 */
package com.raltario.Salam.Model

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.util.Log
import com.alvovia.dropletsdk.Model.User
import com.google.firebase.database.FirebaseDatabase
import com.raltario.Salam.AppConfig
import com.raltario.Salam.MainApplication
import com.raltario.Salam.VerificationBroadcast
import com.raltario.Salam.filters.SuitableFilters
import java.util.Date

class CustomUser(uid: String): User(uid) {

    /**
     * Only customUpdateWithObject changes it here. A local broadcast with
     * VerificationBroadcast.verificationAction goes out only for the current user and only on a
     * real change, and it is sent before the field is assigned.
     */
    var verificationStatus: VerificationStatus = VerificationStatus.unverified
        private set(value) {
            if (isCurrentUser && field != value) {
                LocalBroadcastManager.getInstance(MainApplication.instance).sendBroadcast(Intent(VerificationBroadcast.verificationAction))
            }
            field = value
        }
    var customData : String? = null
        set(value) {
            if (field != value && isCurrentUser && !isUpdating) {
                FirebaseDatabase.getInstance().getReference("users/$uid/custom_data").setValue(value)
            }
            field = value
        }
    var customFilterData: String? = null
        set(value) {
            if (field != value && isCurrentUser && !isUpdating) {
                FirebaseDatabase.getInstance().getReference("users/$uid/filters/custom_data").setValue(value)
            }
            field = value
        }
    var height : Long ?= null
        set(value) {
            if (field != value && isCurrentUser && !isUpdating)
                FirebaseDatabase.getInstance().getReference("users/$uid/filters/height").setValue(value)
            field = value
        }
    var maritalStatus : MaritalStatus ?= null
        set(value) {
            if (field != value && isCurrentUser && !isUpdating)
                FirebaseDatabase.getInstance().getReference("users/$uid/marital_status").setValue(value?.rawValue)
            field = value
        }
    /**
     * Stored as whole seconds: the setter divides epoch milliseconds by 1000 and
     * customUpdateWithObject multiplies by 1000, so 12,500 ms is written as 12 and read back as
     * 12,000 ms.
     */
    var privacyAcceptedDate : Date ?= null
        set(value) {
            if (field != value && isCurrentUser && !isUpdating)
                FirebaseDatabase.getInstance().getReference("users/$uid/privacyAccepted").setValue(value?.let { it.time / 1000})
            field = value
        }
    /**
     * The defaults 145.0 and 190.0 are the thresholds in isSuitableFor, where a bound at or beyond
     * them is not used.
     */
    var minHeight = 145.0
        set(value) {
            if (field != value && isCurrentUser && !isUpdating)
                FirebaseDatabase.getInstance().getReference("users/$uid/minHeight").setValue(value)
            field = value
        }
    var maxHeight = 190.0
        set(value) {
            if (field != value && isCurrentUser && !isUpdating)
                FirebaseDatabase.getInstance().getReference("users/$uid/maxHeight").setValue(value)
            field = value
        }

    fun privacyAccepted(): Boolean {
        return privacyAcceptedDate != null
    }

    /**
     * Tests this user's own height against the other user's min and max preferences. For example,
     * another user with minHeight 150 and maxHeight 190 gives the range 150 to Double.MAX_VALUE,
     * so a height of 160 passes and the inherited check decides.
     */
    override fun isSuitableFor(user: User): Boolean {
        val filterCount = SuitableFilters.Filters.list().count()
        val optionCount = AppConfig.prayerOptions.count()
        val height = this.height
        // Here ?: binds tighter than > and <, so a missing value becomes 145.0 or 190.0 and fails
        // the test. A bound is taken only from a CustomUser whose value is above 145, or below 190
        // for the maximum, so a chosen bound is never null.
        val minHeight = if ((user as? CustomUser)?.minHeight ?: 145.0 > 145) (user as? CustomUser)?.minHeight else Double.MIN_VALUE
        val maxHeight = if ((user as? CustomUser)?.maxHeight ?: 190.0 < 190) (user as? CustomUser)?.maxHeight else Double.MAX_VALUE
        val fvs = customFilterData
        // When the filter list and the prayer options differ in size, a set customFilterData must
        // appear in the filter list. Otherwise the user is rejected at once, skipping the height
        // and inherited checks.
        if (filterCount != optionCount && fvs != null && !SuitableFilters.Filters.list().contains(fvs)) {
            return false
        }
        // Without a height of its own, the user is judged only by the inherited check.
        if (height != null && minHeight != null && maxHeight != null)
            return height <= maxHeight && height >= minHeight && super.isSuitableFor(user)

        return super.isSuitableFor(user)
    }
    /**
     * When the nested filters map is absent, verification status, height and customFilterData keep
     * their current values.
     */
    override fun customUpdateWithObject(summary: Map<*, *>) {
        val filters = summary["filters"]
        if (filters is Map<*, *>) {
            val verificationStatusS = filters["verification_status"] as? String
            if (verificationStatusS != null) {
                // valueOf needs the exact enum name, so a case mismatch or an unknown string
                // resets the status to unverified instead of throwing.
                try {
                    verificationStatus = VerificationStatus.valueOf(verificationStatusS)
                } catch (e: Exception) {
                    Log.d("DropletDebug", "Invalid verification status")
                    verificationStatus = VerificationStatus.unverified
                }
            }
            height = filters["height"] as? Long
            customFilterData = filters["custom_data"] as? String
        }
        // Only a number replaces the current bound (whole numbers are read back as Long). Any
        // other value keeps it.
        minHeight = (summary["minHeight"] as? Number)?.toDouble() ?: minHeight
        maxHeight = (summary["maxHeight"] as? Number)?.toDouble() ?: maxHeight
        // A missing marital_status clears the field, and fromRawValue also gives null for a string
        // it does not know.
        val maritalStatusS = summary["marital_status"] as? String
        if (maritalStatusS != null) {
            maritalStatus = MaritalStatus.fromRawValue(maritalStatusS)
        } else {
            maritalStatus = null
        }
        // A missing or non-string custom_data clears the field.
        customData = summary["custom_data"] as? String
        // A missing or non-Long privacyAccepted keeps the previous date, so acceptance is never
        // revoked here.
        if (summary["privacyAccepted"] is Long) {
            val privacyAccepted = summary["privacyAccepted"] as Long
            privacyAcceptedDate = Date(privacyAccepted*1000)
        }
    }

    /**
     * A failed status counts as needing verification again, while pending does not.
     */
    val needsVerifying: Boolean get() {
        return verificationStatus == VerificationStatus.failed || verificationStatus == VerificationStatus.unverified
    }

    val verificationIsPending: Boolean get() {
        return verificationStatus == VerificationStatus.pending
    }

    fun isVerified(): Boolean {
        return verificationStatus == VerificationStatus.verified
    }
}
