/*
 * Fixed app settings; MainApplication passes the explorer flag and the like and super-like quotas
 * to Configuration at startup.
 */
package com.raltario.Salam

object AppConfig {

    //    Location Settings
    val searchRadius = 2000
    val minAge = 18

    //    User
    private const val swipeEnabled = true
    val photoLimit = 8
    val prayerOptions = listOf("I never miss a prayer", "I pray most of the time", "I pray occasionally", "I'm just spiritual")

    //    Social
    val explorerEnabled = true
    val likeLimit = 40
    val likeLimitReset = 40
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms; the L suffix keeps the product a Long.
     */
    val likeLimitDuration = 6L * 60 * 60 * 1000 // 6 Hours
    val superLikeLimit = 1
    val superLikeLimitCount = 1
    val superLikeLimitDuration = 6L * 60 * 60 * 1000 // 6 Hours


    //    Debugging
    val notificationsEnabled = true
    val debugEnabled = false
}
