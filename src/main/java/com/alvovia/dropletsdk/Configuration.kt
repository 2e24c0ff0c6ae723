/*
 * Holds SDK-wide settings read elsewhere: the licence key, the user type, explorer access and the
 * like and super-like limits. The configure calls overwrite these values, and the limit getters
 * choose the basic or premium value on every call, depending on what StoreService reports about
 * the subscription.
 */
package com.alvovia.dropletsdk

import android.text.format.DateUtils
import com.alvovia.dropletsdk.Model.User
import com.alvovia.dropletsdk.Services.StoreService
import kotlin.reflect.KClass

object Configuration {

    internal var licenceKey: String? = null
    var userType: KClass<out User> = User::class
    internal var explorerPremiumOnly = true
    internal var likeLimitWaitTime: Long = DateUtils.DAY_IN_MILLIS
    internal var superLikeLimitWaitTime: Long = DateUtils.DAY_IN_MILLIS
    private var likeLimitBasic = 1500
    /**
     * -1 is the default for subscribers, and likeLimit returns it unchanged.
     */
    private var likeLimitPremium = -1
    private var superLikeLimitBasic = 1
    private var superLikeLimitPremium = 5
    internal fun likeLimit(): Int = if (StoreService.isSubscribed()) likeLimitPremium else likeLimitBasic
    internal fun superLikeLimit(): Int = if (StoreService.isSubscribed()) superLikeLimitPremium else superLikeLimitBasic

    // CONFIGS
    fun configureLicenceKey(key: String) {
        licenceKey = key
        // Verification starts right away and builds its request from licenceKey, so the assignment
        // above has to come first.
        LicenceActivator.verifyActivation()
    }

    fun configureExplorer(premiumOnly: Boolean) {
        explorerPremiumOnly = premiumOnly
    }

    fun configureLikeLimit(basicLimit: Int, premiumLimit: Int, waitTime: Long) {
        likeLimitBasic = basicLimit
        likeLimitPremium = premiumLimit
        likeLimitWaitTime = waitTime
    }

    fun configureSuperLikeLimit(basicLimit: Int, premiumLimit: Int, waitTime: Long) {
        superLikeLimitBasic = basicLimit
        superLikeLimitPremium = premiumLimit
        superLikeLimitWaitTime = waitTime
    }
}
