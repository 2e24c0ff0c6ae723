/*
 * Robolectric tests that sign in as a user in a given state and check which set-up screen the app
 * routes to and what it writes to the database. Each test starts signed out through signedOut and
 * closes its activities through closeApp. Most use startAs to seed the user record before the app
 * sees the sign-in, then step through the screens with the AuthFlow helpers and read results back
 * with TestData.read.
 */
package com.raltario.Salam.auth

import android.view.View
import android.webkit.WebView
import android.widget.DatePicker
import com.google.firebase.auth.FirebaseAuth
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Routing by user state, privacy, name, date of birth, gender, picture and verification. */
@RunWith(RobolectricTestRunner::class)
class SetupTest {
    @Before
    fun start() = signedOut()

    @After
    fun close() = closeApp()
    /**
     * currentUser!! fails the test at once if no one is signed in.
     */
    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid

    @Test
    fun acceptPrivacyThenEnterNameBirthDateGenderAndInterest() {
        val app = launch().get()
        app.signInByPhone("2025550130")
        // A fresh account lands first on the privacy screen, whose WebView must have loaded the
        // policy page.
        assertEquals("https://salam.example/privacy", shadowOf(app.view<WebView>(R.id.webView)).lastLoadedUrl)
        app.click(R.id.agreeButton)
        // Agreeing opens a confirmation alert, and its positive button completes the choice.
        app.alert().findViewById<View>(R.id.positiveButton).performClick()
        settle()
        assertEquals(R.id.nameEntryFragment, app.at())
        // The name is typed with spaces around it, and the stored name checked below must have
        // them trimmed.
        app.type(R.id.nameEntryField, "  Amina ")
        app.click(R.id.continueButton)
        app.view<DatePicker>(R.id.dobDatePicker).updateDate(1995, Calendar.MAY, 12)
        app.click(R.id.continueButton)
        app.click(R.id.femaleButton)
        app.click(R.id.continueButton)
        assertEquals(R.id.pictureEntryFragment, app.at())

        val user = TestData.read("users/${uid()}") as Map<*, *>
        val filters = user["filters"] as Map<*, *>
        assertEquals("Amina", user["name"])
        assertNotNull(user["privacyAccepted"])
        // The expected birthdate is the picked day's local midnight in seconds: clear() zeroes
        // every field, the time included, before the date is set.
        assertEquals(Calendar.getInstance().apply { clear(); set(1995, Calendar.MAY, 12) }.timeInMillis / 1000, filters["birthdate"])
        assertEquals(2L, filters["gender"])         // female
        assertEquals(1L, filters["interestedIn"])   // interested in men
    }

    @Test
    fun decliningThePrivacyPolicyLogsOut() {
        val app = launch().get()
        app.signInByPhone("2025550131")
        app.click(R.id.disagreeButton)
        // Declining is confirmed through the alert's destructive button, after which the user must
        // be signed out and back on login.
        app.alert().findViewById<View>(R.id.destructiveButton).performClick()
        settle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(R.id.loginFragment, app.at())
    }

    @Test
    fun ageRuleLetsEighteenInAndRemovesAYoungerAccount() {
        // The seeded user has a name and has accepted privacy but has no filters, so the first
        // step keeps the stored name on continue.
        val (app, uid) = startAs("age") { TestData.db("users/$it").setValue(mapOf("name" to "Amina", "privacyAccepted" to 1_600_000_000L)) }
        app.click(R.id.continueButton)  // name is kept
        // Exactly 18 years before today passes the age check and moves on to gender.
        val eighteen = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }
        app.view<DatePicker>(R.id.dobDatePicker).updateDate(eighteen.get(Calendar.YEAR), eighteen.get(Calendar.MONTH), eighteen.get(Calendar.DAY_OF_MONTH))
        app.click(R.id.continueButton)
        assertEquals(R.id.genderEntryFragment, app.at())

        app.click(R.id.backButton)
        // One day later makes the eighteenth birthday tomorrow; the alert that follows is
        // confirmed, and the account's data and sign-in must both be gone.
        eighteen.add(Calendar.DAY_OF_MONTH, 1)  // 18 tomorrow
        app.view<DatePicker>(R.id.dobDatePicker).updateDate(eighteen.get(Calendar.YEAR), eighteen.get(Calendar.MONTH), eighteen.get(Calendar.DAY_OF_MONTH))
        app.click(R.id.continueButton)
        app.alert().findViewById<View>(R.id.positiveButton).performClick()
        settle()
        // read returns null because the whole user node is removed, not just the birthdate.
        assertNull(TestData.read("users/$uid"))
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(R.id.loginFragment, app.at())
    }

    @Test
    fun anUnderAgeDateClosedWithBackIsNotStored() {
        val (app, uid) = startAs("young") { TestData.db("users/$it").setValue(mapOf("name" to "Amina", "privacyAccepted" to 1_600_000_000L)) }
        app.click(R.id.continueButton)
        val seventeen = Calendar.getInstance().apply { add(Calendar.YEAR, -17) }
        app.view<DatePicker>(R.id.dobDatePicker).updateDate(seventeen.get(Calendar.YEAR), seventeen.get(Calendar.MONTH), seventeen.get(Calendar.DAY_OF_MONTH))
        app.click(R.id.continueButton)
        // Closing the under-age dialog with back, not with a button, must leave no birthdate in
        // the database.
        ShadowDialog.getLatestDialog().onBackPressed()
        settle()
        assertNull(TestData.read("users/$uid/filters/birthdate"))
    }

    @Test
    fun routesEachUserStateToItsScreen() {
        // Each case pairs the expected destination with a function that shapes the user's data:
        // putUser writes a complete user, then the case removes or changes one part of it.
        val cases = listOf<Pair<Int, (String) -> Unit>>(
            R.id.privacyFragment to { TestData.putUser(it, "A", 2, 1); TestData.db("users/$it/privacyAccepted").removeValue() },
            R.id.nameEntryFragment to { TestData.putUser(it, "A", 2, 1); TestData.db("users/$it/filters/gender").removeValue() },
            R.id.pictureEntryFragment to { TestData.putUser(it, "A", 2, 1, images = emptyList()) },
            R.id.verificationFragment to { TestData.putUser(it, "A", 2, 1, status = "unverified") },
            R.id.verificationPendingFragment to { TestData.putUser(it, "A", 2, 1, status = "pending") },
            R.id.matching_graph to { TestData.putUser(it, "A", 2, 1, status = "verified") })
        // The accounts are created first, because each data function needs its account's uid
        // before the app starts.
        val uids = cases.indices.map { TestData.signIn("route$it") }
        FirebaseAuth.getInstance().signOut()
        cases.forEachIndexed { i, (_, data) -> data(uids[i]) }
        TestData.idle()

        val app = launch().get()
        // One app run serves every case, and the sign-out after each lets the next case begin
        // signed out.
        cases.forEachIndexed { i, (screen, _) ->
            TestData.signIn("route$i")
            settle()
            // The id's entry name is the failure message; the verified case is compared with the
            // navigation graph's id rather than with a destination.
            assertEquals(app.resources.getResourceEntryName(screen), screen, if (screen == R.id.matching_graph) app.nav.graph.id else app.at())
            FirebaseAuth.getInstance().signOut()  // as AuthService.logout ends
            settle()
        }
    }

    @Test
    fun backOnThePictureScreenRightAfterTheCodeLogsOut() {
        val app = launch().get()
        app.signInByPhone("2025550140")
        val uid = uid()
        // After signing out, the account's data is set to a complete user without pictures, so the
        // second sign-in is a returning user.
        FirebaseAuth.getInstance().signOut()
        TestData.putUser(uid, "Amina", 2, 1, images = emptyList())  // a returning user without a picture
        app.signInByPhone("2025550140")
        assertEquals(R.id.pictureEntryFragment, app.at())
        // Back on the picture screen right after the code must sign the user out and return to
        // login.
        app.onBackPressed()
        settle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(R.id.loginFragment, app.at())
    }

    @Test
    fun pickCropAndUploadAProfilePicture() {
        val (app, uid) = startAs("picture") { TestData.putUser(it, "Amina", 2, 1, images = emptyList(), status = "unverified") }
        assertEquals(R.id.pictureEntryFragment, app.at())
        app.click(R.id.selectPictureButton)
        app.pickAndCrop()

        // The single stored reference must lie under this user's folder, and its file must not be
        // empty.
        val ref = (TestData.read("users/$uid/images") as List<*>).single() as String
        assertTrue(ref.startsWith("user_profile_images/$uid/"))
        assertTrue(stored(ref).length() > 0)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)  // the upload's progress HUD
        assertEquals(R.id.verificationFragment, app.at())
    }

    @Test
    fun verificationSelfieThenThePendingScreenFollowsTheReview() {
        val (app, uid) = startAs("selfie") { TestData.putUser(it, "Amina", 2, 1, status = "unverified") }
        app.click(R.id.takeSelfieButton)
        app.pickAndCrop()
        assertEquals(R.id.verificationPendingFragment, app.at())
        // The selfie must create exactly one pending_verification entry holding the user's id and
        // the stored file's reference.
        val pending = (TestData.read("pending_verification") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(uid, pending["userId"])
        assertTrue(stored(pending["ref"] as String).length() > 0)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        TestData.db("users/$uid/filters/verification_status").setValue("verified")  // the review side
        settle()
        assertEquals(R.id.matching_graph, app.nav.graph.id)
    }

    @Test
    fun aRetakenSelfieRoutesOnceWhenVerified() {
        val (app, uid) = startAs("retake") { TestData.putUser(it, "Amina", 2, 1, status = "unverified") }
        app.click(R.id.takeSelfieButton)
        app.pickAndCrop()
        TestData.db("users/$uid/filters/verification_status").setValue("failed")
        settle()
        app.click(R.id.takeSelfieButton)
        app.pickAndCrop()
        assertEquals(R.id.verificationPendingFragment, app.at())
        // Arrivals are recorded from here on, to count how often rootFragment is reached after the
        // second selfie.
        val arrivals = mutableListOf<Int>()
        app.nav.addOnDestinationChangedListener { _, destination, _ -> arrivals += destination.id }
        TestData.db("users/$uid/filters/verification_status").setValue("verified")
        settle()
        // Filtering to rootFragment and comparing with a one-item list proves the app arrives
        // exactly once despite two selfie uploads.
        assertEquals(listOf(R.id.rootFragment), arrivals.filter { it == R.id.rootFragment })
    }

    @Test
    fun pendingScreenStillFollowsAfterTheAppReturnsAndAFailedReviewAsksAgain() {
        // The user is pending before the app starts, so the first screen after sign-in is the
        // pending screen.
        val uid = TestData.signIn("failed")
        FirebaseAuth.getInstance().signOut()
        TestData.putUser(uid, "Amina", 2, 1, status = "pending")
        val controller = launch()
        TestData.signIn("failed")
        settle()
        assertEquals(R.id.verificationPendingFragment, controller.get().at())
        controller.pause().stop()  // to the background and back
        controller.start().resume()
        settle()

        // A failed status written after the app returned from the background must still reach the
        // pending screen, which then sends the user to verification with the failure notice shown.
        TestData.db("users/$uid/filters/verification_status").setValue("failed")
        settle()
        val app = controller.get()
        assertEquals(R.id.verificationFragment, app.at())
        assertEquals(View.VISIBLE, app.view<View>(R.id.verificationFailedNotice).visibility)
    }
}
