/*
 * Holds the matching tests' shared steps. The usual order is TestData.signIn and putUser, then
 * putCandidate, start, allowLocation, and a waitFor on the deck. After that come presses, drag or
 * tap, each followed by advance. The object keeps no state of its own: everything lives in the
 * database written through TestData, in Robolectric's location manager and permission shadows, and
 * in the main looper's clock.
 */
package com.raltario.Salam.matching

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alvovia.dropletsdk.Model.User
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.ViewIds
import com.yalantis.library.Koloda
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The matching tests' shared steps: candidates put in as their own clients would, the start, the deck. */
object Deck {
    /** A set-up user at (lat, lon) as their own app leaves them: the user node and the geo nodes they are searched under. */
    fun putCandidate(uid: String, name: String, gender: Long, interestedIn: Long, lat: Double, lon: Double, birthYearsAgo: Int = 25) {
        // The profile is stored with the same position that the geo nodes get below.
        TestData.putUser(uid, name, gender, interestedIn, lat, lon, birthYearsAgo)
        // Gender 1 maps to "m"; every other value maps to "f".
        val own = if (gender == 1L) "m" else "f"
        // interestedIn is a bit set. Bit 1 lists the user under geo/<own>_m and bit 2 under
        // geo/<own>_f. For example, a woman (2) interested in men (1) goes only under geo/f_m; a
        // value of 3 gives both nodes and 0 gives neither.
        if (interestedIn and 1L != 0L) GeoFire(db("geo/${own}_m")).setLocation(uid, GeoLocation(lat, lon))
        if (interestedIn and 2L != 0L) GeoFire(db("geo/${own}_f")).setLocation(uid, GeoLocation(lat, lon))
        // Idles so the GeoFire writes land before the app starts querying.
        idle()
    }

    /** The device's GPS gives this fix (Robolectric's location manager). */
    fun setFix(lat: Double, lon: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The GPS provider is switched on before the fix is simulated. LocationRefusedTest relies
        // on this to model the user turning location back on.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // Stamping the fix with the current time keeps it from looking stale.
            latitude = lat; longitude = lon; time = System.currentTimeMillis()
        })
    }

    /** Omar, signed in and located, with Amina, Layla and Hana on his deck. */
    fun startWithThreeCandidates(): LaunchActivity {
        val me = TestData.signIn("fb-omar")
        TestData.putUser(me, "Omar", 1, 2)
        putCandidate("amina", "Amina", 2, 1, 51.501, -0.12)
        putCandidate("layla", "Layla", 2, 1, 51.502, -0.12)
        putCandidate("hana", "Hana", 2, 1, 51.503, -0.12)
        val activity = start()
        allowLocation(activity)
        // Waits for exactly three names, one card for each candidate put in above.
        waitFor("cards") { names(activity).size == 3 }
        return activity
    }

    /** The README's start (LaunchActivity) for the signed-in user; idles until the app has routed. */
    fun start(): LaunchActivity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { idle() }

    /** Grants location as the system dialog would, with a fix at (lat, lon), and taps "Allow location". */
    fun allowLocation(activity: FragmentActivity, lat: Double = 51.5, lon: Double = -0.12) {
        // Permission and fix are both in place before the tap, so the app finds location granted
        // and a position available instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        setFix(lat, lon)
        activity.findViewById<View>(ViewIds.allowLocationButton).performClick()
        idle()
    }

    /** Runs the main looper (and lets the SDK's background geocoding finish) until done() holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        // Up to 250 rounds with a 20 ms sleep each, roughly 5 s of wall time plus looper work. The
        // sleep gives background threads time, since idle() only runs the main looper.
        repeat(250) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Lets the clock run on (animations, timers, tap detection). */
    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun koloda(activity: FragmentActivity): Koloda = activity.findViewById(ViewIds.cardHolder)

    /** Names on the cards now in the deck, top card first. */
    fun names(activity: FragmentActivity): List<String> {
        val deck = koloda(activity)
        // Children are read from last to first because Koloda's top card is its last child. Cards
        // with a nonzero translationX are mid-swipe or already gone and are skipped.
        return (deck.childCount - 1 downTo 0).map { deck.getChildAt(it) }.filter { it.translationX == 0f }
            .map { it.findViewById<TextView>(ViewIds.cardNameLabel).text.toString() }
    }

    /** Everyone the deck holds now, top card first (the stack shows three of them). */
    fun held(activity: FragmentActivity): List<String> {
        val adapter = koloda(activity).adapter!!
        // Casts each item to User; name!! throws for a candidate stored without a name.
        return (0 until adapter.count).map { (adapter.getItem(it) as User).name!! }
    }

    /** Drags the top card by (dx, dy) pixels with the finger and lets go (or keeps holding it). */
    fun drag(activity: FragmentActivity, dx: Float, dy: Float, release: Boolean = true) {
        val deck = koloda(activity)
        // The gesture starts at the deck's centre. Five moves of dx/5 and dy/5 follow, 10 ms
        // apart, and the finger lifts at 60 ms. For example, dy = -height/2 lifts the card half
        // the deck height, which LimitRulesTest uses as the super-like gesture.
        val x = deck.width / 2f
        val y = deck.height / 2f
        val t = SystemClock.uptimeMillis()
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..5) deck.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 5, y + dy * step / 5, 0))
        // With release false the finger stays down: no up event is sent and the clock is not
        // advanced.
        if (!release) return
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        // 300 ms lets the card either fly off or spring back.
        advance(300)
    }

    /** Taps the top card. */
    fun tap(activity: FragmentActivity) {
        val deck = koloda(activity)
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart reads as a tap rather than a drag.
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, deck.width / 2f, deck.height / 2f, 0))
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, deck.width / 2f, deck.height / 2f, 0))
        // 500 ms covers tap detection and the opening of whatever the tap shows.
        advance(500)
    }
}
