/*
 * Drives the phone sign-in flow under Robolectric: each test starts signed out, launches the app,
 * then clicks and types through the onboarding, phone entry and code entry screens. After each
 * step it checks the current navigation destination and the FirebaseAuth user. The code typed at
 * code entry comes from smsCode(), which the tests read only after a code has been requested. The
 * interrupted-flow test keeps the activity controller so it can destroy the first launch and start
 * a second one.
 */
package com.raltario.Salam.auth

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.firebase.auth.FirebaseAuth
import com.raltario.Salam.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Onboarding, sign-in by phone and the login screen's terms and privacy pages. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun start() = signedOut()

    @After
    fun close() = closeApp()

    @Test
    fun onboardingPagesThenSkipToPhoneEntry() {
        val app = launch().get()
        app.click(R.id.phoneLoginButton)
        assertEquals(R.id.onboardingFragment, app.at())
        // Reads the heading of every page in the onboarding screen's child fragment manager, in
        // order, so the assertion below fixes both the page count at three and their order.
        val headings = app.screen().childFragmentManager.fragments.map { it.requireView().findViewById<TextView>(R.id.onBoardingHeading).text.toString() }
        assertEquals(listOf("Meet people near you", "Like and match", "Verified profiles"), headings)
        app.click(R.id.skipButton)
        assertEquals(R.id.phoneEntryFragment, app.at())
    }

    @Test
    fun phoneSignInWithTheLoggedCode() {
        val app = launch().get()
        app.signInByPhone("2025550123")
        // The ten digits typed come back with a +1 country prefix, so the expected value carries
        // it.
        assertEquals("+12025550123", FirebaseAuth.getInstance().currentUser!!.phoneNumber)
        assertEquals(R.id.privacyFragment, app.at())  // a new user is routed to the privacy policy
    }

    @Test
    fun badNumberAndWrongCodeShowErrorsAndResendWorksAfterTheTimer() {
        val app = launch().get()
        // A two-digit entry brings up the error alert checked below, and the alert must be
        // dismissed by its positive button before the field is retyped.
        app.requestCode("12")
        assertEquals("Invalid phone number", app.alert().findViewById<TextView>(R.id.alertMessageLabel).text)
        app.alert().findViewById<View>(R.id.positiveButton).performClick()
        app.type(R.id.phoneEntryField, "2025550124")
        app.click(R.id.continueButton)
        assertEquals(R.id.codeEntryFragment, app.at())

        val code = smsCode()
        // Types a code that is sure to differ from the real one: ones if the logged code is all
        // zeros, zeros otherwise.
        app.type(R.id.codeEntryField, if (code == "000000") "111111" else "000000")
        assertEquals("Invalid verification code", app.alert().findViewById<TextView>(R.id.alertMessageLabel).text)
        app.alert().findViewById<View>(R.id.positiveButton).performClick()
        // A wrong code must leave nobody signed in.
        assertNull(FirebaseAuth.getInstance().currentUser)

        val resend = app.view<Button>(R.id.resendCodeButton)
        assertFalse(resend.isEnabled)
        // The resend button stays disabled until its timer runs out; advancing the main looper's
        // clock by sixty seconds lets the timer fire without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(resend.isEnabled)
        assertEquals("Resend code", resend.text)
        app.click(R.id.resendCodeButton)
        // smsCode() is read after the resend click, so the code typed is the one from the latest
        // request.
        app.type(R.id.codeEntryField, smsCode())
        assertEquals("+12025550124", FirebaseAuth.getInstance().currentUser!!.phoneNumber)
    }

    @Test
    fun anInterruptedVerificationResumesAtCodeEntry() {
        // The controller is kept rather than just its activity, so the activity can be taken
        // through pause, stop and destroy below.
        val first = launch()
        first.get().requestCode("2025550125")
        // The code is read before the first activity goes away, because the second launch types
        // it.
        val code = smsCode()
        first.pause().stop().destroy()  // the app is closed while the SMS is on its way

        val app = launch().get()
        // The second launch opens at code entry, not login, so the pending verification outlived
        // the destroyed activity.
        assertEquals(R.id.codeEntryFragment, app.at())
        app.type(R.id.codeEntryField, code)
        assertEquals("+12025550125", FirebaseAuth.getInstance().currentUser!!.phoneNumber)
    }

    @Test
    fun termsAndPrivacyPagesOpenFromLogin() {
        val app = launch().get()
        for ((button, url) in listOf(R.id.termsButton to "https://salam.example/terms", R.id.privacyButton to "https://salam.example/privacy")) {
            app.click(button)
            assertEquals(R.id.webViewFragment, app.at())
            assertEquals(url, shadowOf(app.view<WebView>(R.id.webView)).lastLoadedUrl)
            // findViewsWithText with the content-description flag collects the toolbar views
            // described as Back; single() fails unless exactly one is found.
            val back = ArrayList<View>().also { app.view<Toolbar>(R.id.toolbar).findViewsWithText(it, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
            back.single().performClick()
            // settle() comes between the back click and the destination check so the pending
            // navigation can finish first.
            settle()
            // Each back press must return to login, so the second button is clicked from the same
            // screen as the first.
            assertEquals(R.id.loginFragment, app.at())
        }
    }
}
