/*
 * Tests UserService and CustomUser against the database. Users are added with TestData.putUser
 * and, for discovery, with a GeoFire entry at a latitude north() kilometres from London; a
 * UserServiceListener records the finished and out-of-users events. The tests cover profile fields
 * in both directions, discovery order and the swipe nodes, and the search radius stopping at
 * maxDistance. They also cover the like and super-like limits and the suitability rule for age,
 * gender, height and prayer filter.
 */
package com.raltario.Salam.sdk

import com.alvovia.dropletsdk.Model.User
import com.alvovia.dropletsdk.Services.UserService
import com.alvovia.dropletsdk.Services.UserServiceListener
import com.alvovia.dropletsdk.Services.UserSettings
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.firebase.database.ServerValue
import com.raltario.Salam.AppConfig
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.Model.MaritalStatus
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.TestData.putUser
import com.raltario.Salam.TestData.read
import com.raltario.Salam.filters.SuitableFilters
import com.raltario.Salam.sdk.Sdk.north
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.GregorianCalendar

/** Users: the profile, discovery over GeoFire, swipes and their limits, and the suitability rule. */
@RunWith(RobolectricTestRunner::class)
class UsersTest {
    /**
     * Only finished loads and running out of users are recorded; resets are ignored.
     */
    private val events = mutableListOf<String>()
    private val recorder = object : UserServiceListener {
        override fun finishedLoadingUsers() { events += "finished" }
        override fun outOfUsers() { events += "out" }
        override fun usersDidReset() {}
    }

    /** A woman seeking men near London, with her GeoFire entry as her own device would write it. */
    private fun woman(uid: String, km: Double, birthYearsAgo: Int = 25) {
        putUser(uid, uid, 2, 1, lat = north(km), birthYearsAgo = birthYearsAgo)
        // These women, of gender 2 seeking 1, are filed under geo/f_m.
        GeoFire(db("geo/f_m")).setLocation(uid, GeoLocation(north(km), -0.12))
    }

    /**
     * Returns uids in the order the deck will show them.
     */
    private fun displayed() = UserService.usersForDisplay.map { it.uid }

    @Test
    fun profileFieldsAreWrittenAndReadBack() {
        val me = Sdk.signInAs("fb-profile", "Omar", 1, 2)
        val uid = me.uid
        me.work = "Engineer"; me.about = "Hello"; me.height = 180; me.maritalStatus = MaritalStatus.DIVORCED
        me.minHeight = 150.0; me.setMaxAge(40)
        me.location = GeoLocation(51.5, 0.5) // only the longitude moves
        idle()
        assertEquals("Engineer", read("users/$uid/work"))
        // height is kept under filters, while work and marital_status sit on the user node, with
        // the enum written in lower case.
        assertEquals(180L, read("users/$uid/filters/height"))
        assertEquals("divorced", read("users/$uid/marital_status"))
        assertEquals(40L, read("users/$uid/filters/maxAge"))
        assertEquals(0.5, read("users/$uid/lon"))

        // another device of the user writes whole numbers
        db("users/$uid").updateChildren(mapOf("school" to "UCL", "minHeight" to 160, "maxHeight" to 185, "lat" to 52, "lon" to 0))
        // Whole numbers written by another device are read back as doubles for the heights and the
        // location.
        idle()
        assertEquals("UCL", me.school)
        assertEquals(160.0, me.minHeight, 0.0)
        assertEquals(185.0, me.maxHeight, 0.0)
        assertEquals(GeoLocation(52.0, 0.0), me.location)
    }

    @Test
    fun discoveryShowsSuitableNearbyUsersAndRecordsSwipes() {
        val me = Sdk.signInAs("fb-discover", "Omar", 1, 2) { uid ->
            woman("d-near", 1.0)
            woman("d-far", 8.0) // reached once the radius has widened
            woman("d-old", 1.0, birthYearsAgo = 70) // outside my age range
            // Both likers live 300 km away, far outside any radius, yet they appear in the deck
            // because they already liked this user.
            putUser("d-liker", "d-liker", 2, 1, lat = north(300.0))
            putUser("d-superliker", "d-superliker", 2, 1, lat = north(300.0))
            db("pending_likes/$uid/d-liker").setValue(ServerValue.TIMESTAMP)
            db("super_likes/$uid/d-superliker").setValue(ServerValue.TIMESTAMP)
        }
        val uid = me.uid
        UserService.listener = recorder
        Sdk.deviceAt(51.5, -0.12)
        UserService.loadUsers() // as LaunchActivity.loadedCurrentUser does
        Sdk.idleUntil { "finished" in events }
        // The super-liker comes first and carries isSuperlike. The rest follow in no order the
        // test relies on, and d-old is left out by age.
        assertEquals("d-superliker", displayed().first())
        assertTrue(UserService.usersForDisplay.first().isSuperlike)
        assertEquals(setOf("d-near", "d-far", "d-liker"), displayed().drop(1).toSet())

        val near = UserService.getUserForID("d-near")!!
        // A like writes user_likes on my side and pending_likes on hers. A super like writes
        // super_likes on hers plus a swipe on mine. A pass writes only the swipe, which enables a
        // rewind.
        UserService.likeUser(near, null)
        UserService.superLikeUser(UserService.getUserForID("d-liker")!!, null)
        UserService.passUser(UserService.getUserForID("d-far")!!, null)
        idle()
        assertTrue(read("user_likes/$uid/d-near") is Long && read("pending_likes/d-near/$uid") is Long)
        assertTrue(read("super_likes/d-liker/$uid") is Long && read("user_swipes/$uid/d-liker") is Long)
        assertTrue(read("user_swipes/$uid/d-far") is Long && UserService.canRewind())
        // Rewinding the pass deletes its swipe, so the reload shows d-far again after the
        // super-liker, while the liked and super-liked users stay out.
        UserService.didRewind(UserService.getUserForID("d-far")!!)
        idle()
        assertNull(read("user_swipes/$uid/d-far"))
        UserService.loadUsers()
        idle()
        assertEquals(listOf("d-superliker", "d-far"), displayed())
    }

    @Test
    fun radiusWidensUpToMaxDistanceThenOutOfUsers() {
        val me = Sdk.signInAs("fb-radius", "Omar", 1, 2) { uid ->
            woman("r-near", 0.8)
            woman("r-beyond", 5.0)
            putUser("r-swiped", "r-swiped", 2, 1) // liked me after I had swiped her
            db("pending_likes/$uid/r-swiped").setValue(ServerValue.TIMESTAMP)
            db("user_swipes/$uid/r-swiped").setValue(ServerValue.TIMESTAMP)
        }
        // With maxDistance at 1 km, r-near at 0.8 km is found and r-beyond at 5 km never is.
        UserSettings.maxDistance = 1
        Sdk.locate(51.5, -0.12)
        UserService.listener = recorder
        UserService.loadUsers()
        Sdk.idleUntil { events.isNotEmpty() }
        idle()
        // There is one finished event and no out event, because r-near was still there to show.
        assertEquals(listOf("finished"), events)
        assertEquals(listOf("r-near"), displayed())
        // A pending like from a user already swiped is deleted rather than shown.
        assertNull(read("pending_likes/${me.uid}/r-swiped"))

        UserService.likeUser(UserService.getUserForID("r-near")!!, null)
        idle()
        UserService.loadUsers()
        idle()
        // Once r-near is liked, nothing is left within range, so the next load reports out of
        // users.
        assertEquals(listOf("finished", "out"), events)
        assertTrue(displayed().isEmpty())
    }

    @Test
    fun likeAndSuperLikeLimits() {
        val me = Sdk.signInAs("fb-limits", "Omar", 1, 2) { putUser("l-other", "l-other", 2, 1) }
        val other = User("l-other")
        // Liking the same user still counts each time: like_count rises by one per call.
        repeat(AppConfig.likeLimit - 1) { UserService.likeUser(other, null) }
        idle()
        assertTrue(me.isAllowedToLike())
        assertEquals(AppConfig.likeLimit - 1L, read("users/${me.uid}/like_count"))
        UserService.likeUser(other, null)
        idle()
        assertFalse(me.isAllowedToLike())
        // Reaching the limit sets like_limit_lifted to about now plus likeLimitDuration, within a
        // minute, and resets like_count to 0.
        val lifted = read("users/${me.uid}/like_limit_lifted") as Long
        assertTrue(Math.abs(lifted - System.currentTimeMillis() - AppConfig.likeLimitDuration) < 60_000)
        assertEquals(0L, read("users/${me.uid}/like_count"))

        assertTrue(me.isAllowedToSuperLike())
        UserService.superLikeUser(other, null) // the basic limit is one per wait
        idle()
        assertFalse(me.isAllowedToSuperLike())

        // the wait is over (written by the server or another device)
        db("users/${me.uid}/like_limit_lifted").setValue(System.currentTimeMillis() - 1000)
        idle()
        // A lift time in the past allows liking again once it has been read.
        assertTrue(me.isAllowedToLike())
    }

    @Test
    fun suitabilityChecksAgeGenderHeightAndPrayerFilter() {
        val me = Sdk.signInAs("fb-suits", "Omar", 1, 2)
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        // Picks the first leap year 30 to 34 years back; first() throws if none falls in that
        // range.
        val leapYear = (thisYear - 30 downTo thisYear - 34).first { GregorianCalendar().isLeapYear(it) }
        putUser("s-her", "s-her", 2, 1)
        db("users/s-her/filters/height").setValue(170)
        db("users/s-her/filters/custom_data").setValue(AppConfig.prayerOptions[1])
        // A fresh CustomUser is loaded each time, so changes written to her node are picked up.
        fun her(): CustomUser { val u = CustomUser("s-her"); u.loadUser(null); idle(); return u }
        fun suits() = her().isSuitableFor(me)

        assertTrue(suits())
        // A maximum age one below hers excludes her; setting 60 restores the range.
        me.setMaxAge(her().age!! - 1L); assertFalse(suits()); me.setMaxAge(60)
        // With interestedIn 2 she no longer suits him, and with 3 she does again. He is refused
        // once he seeks gender 1 himself.
        db("users/s-her/filters/interestedIn").setValue(2); idle(); assertFalse(suits())
        db("users/s-her/filters/interestedIn").setValue(3); idle(); assertTrue(suits())
        me.interestedIn = 1; assertFalse(suits()); me.interestedIn = 2

        // Her height is 170: a minimum of 175 or a maximum of 165 excludes her, and a range of 145
        // to 190 includes her.
        me.minHeight = 175.0; assertFalse(suits())
        me.minHeight = 145.0; me.maxHeight = 165.0; assertFalse(suits())
        me.maxHeight = 190.0; assertTrue(suits())

        // Her custom_data is prayerOptions[1], so a filter without it excludes her. The full list
        // is put back because SuitableFilters.filters is shared.
        SuitableFilters.filters = listOf(AppConfig.prayerOptions[0]); assertFalse(suits())
        SuitableFilters.filters = AppConfig.prayerOptions.take(2); assertTrue(suits())
        SuitableFilters.filters = AppConfig.prayerOptions

        // her birthday is today, in a leap year
        val birthday = Calendar.getInstance().apply { set(Calendar.YEAR, leapYear) }.timeInMillis / 1000
        // The birthdate is stored in seconds. Her birthday falls today, so her age is the full
        // difference in years.
        db("users/s-her/filters/birthdate").setValue(birthday); idle()
        assertEquals(thisYear - leapYear, her().age)
    }
}
