/*
 * Top-level helpers that drive LaunchActivity as a user would under Robolectric: launch starts it
 * and records its controller, startAs seeds data for a known uid before the app sees the sign-in,
 * and the LaunchActivity extensions find the current screen under the nav host, click, type and
 * read alerts. settle follows every step so background work and animations finish first. Tests
 * call signedOut before and closeApp after each method so that static sign-in state and open
 * activities do not reach the next one.
 */
package com.raltario.Salam.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.alvovia.dropletsdk.Services.AuthService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/** Steps the sign-in and set-up tests share: the app as a user drives it. */

/** Lets background work (doAsync) finish and runs what it posted, with 0.5 s of animations. */
internal fun settle() = repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

/**
 * Every controller that launch made, kept until closeApp tears down those still alive and clears
 * the list.
 */
private val launched = mutableListOf<ActivityController<LaunchActivity>>()

/**
 * The methods of a test class share the SDK's and the stand-ins' static state (the broadcast
 * manager too): each starts signed out, as the app starts, and closes the screens it opened.
 */
internal fun closeApp() {
    // Only activities not yet destroyed go through pause, stop and destroy, in the order Android
    // uses.
    launched.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    launched.clear()
}

internal fun signedOut() {
    // AuthService.listener is cleared before the sign-out, the main looper is drained, and only
    // then is the auth listener removed, so no listener from an earlier test stays.
    AuthService.listener = null
    FirebaseAuth.getInstance().signOut()
    TestData.idle()
    AuthService.removeAuthListener()
}

/** The file the Storage stand-in keeps for ref. */
internal fun stored(ref: String) = File(FirebaseStorage.getInstance().getReference(ref).downloadUrl.result!!.path!!)

/** The README's start: the launcher activity, as Android starts it. */
internal fun launch(): ActivityController<LaunchActivity> =
    Robolectric.buildActivity(LaunchActivity::class.java).setup().also { launched += it; settle() }

/** Starts the app, then signs in (a Facebook token stands for the account) once data(uid) is in. */
internal fun startAs(token: String, data: (String) -> Unit): Pair<LaunchActivity, String> {
    // The first sign-in only learns the uid the token maps to; signing out before data(uid) runs
    // means the app starts signed out and meets the user's data only at the second sign-in, which
    // relies on the same token giving the same uid.
    val uid = TestData.signIn(token)
    FirebaseAuth.getInstance().signOut()
    data(uid)
    val activity = launch().get()
    TestData.signIn(token)
    settle()
    return activity to uid
}

internal val LaunchActivity.nav: NavController get() = findNavController(R.id.launch_nav_host_fragment)
internal fun LaunchActivity.at() = nav.currentDestination?.id
/**
 * The screens are children of the NavHostFragment, so they sit in its childFragmentManager, not
 * the activity's.
 */
private fun LaunchActivity.host() = supportFragmentManager.findFragmentById(R.id.launch_nav_host_fragment)!!.childFragmentManager
/**
 * primaryNavigationFragment is the destination fragment shown now; !! fails the test if there is
 * none.
 */
internal fun LaunchActivity.screen(): Fragment = host().primaryNavigationFragment!!
internal fun <T : View> LaunchActivity.view(id: Int): T = screen().requireView().findViewById(id)
/**
 * Each click and each typed text is followed by settle, so the next step sees the screen the
 * action led to.
 */
internal fun LaunchActivity.click(id: Int) { view<View>(id).performClick(); settle() }
internal fun LaunchActivity.type(id: Int, text: String) { view<EditText>(id).setText(text); settle() }
/** The alert dialog on top (AlertDialogFragment). */
internal fun LaunchActivity.alert(): View = host().fragments.filterIsInstance<DialogFragment>().last().requireView()

/** The code of the last SMS the Auth stand-in sent (it logs it under the tag FirebaseAuth). */
internal fun smsCode(): String =
    Regex("(\\d{6}) is your").find(ShadowLog.getLogsForTag("FirebaseAuth").last().msg)!!.groupValues[1]

/** Login, onboarding skipped, the number (the country is the device's: US +1), then the code. */
internal fun LaunchActivity.requestCode(national: String) {
    click(R.id.phoneLoginButton)
    click(R.id.skipButton)
    type(R.id.phoneEntryField, national)
    click(R.id.continueButton)
}

internal fun LaunchActivity.signInByPhone(national: String) {
    requestCode(national)
    // smsCode reads the log at this moment, so the settle after requestCode's last click must
    // already have let the code be sent.
    type(R.id.codeEntryField, smsCode())
}

/**
 * Answers the picker (or camera) the screen opened with an image, then crops it in the cropper's
 * activity and hands its result back as Android would.
 */
internal fun LaunchActivity.pickAndCrop() {
    val shadow = shadowOf(this)
    val picker = shadow.nextStartedActivityForResult
    // The screen opens either the camera or a picker; for the camera the image is written where
    // EXTRA_OUTPUT points, since its result intent carries no data.
    val camera = picker.intent.action == MediaStore.ACTION_IMAGE_CAPTURE
    val file = if (camera) File(picker.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!) else File(cacheDir, "gallery.png")
    val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // A picker result carries the file's Uri as its data, while a camera result is an empty
    // Intent.
    shadow.receiveResult(picker.intent, Activity.RESULT_OK, if (camera) Intent() else Intent().setData(Uri.fromFile(file)))
    settle()

    // settle lets the app answer the image by starting the cropper, which is the next activity
    // started for a result.
    val crop = shadow.nextStartedActivityForResult
    val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
    // The crop button is found by its text, and single() fails unless there is exactly one.
    val buttons = ArrayList<View>().also { cropper.window.decorView.findViewsWithText(it, "Crop", View.FIND_VIEWS_WITH_TEXT) }
    buttons.single().performClick()
    // The cropper's result code and intent are handed to the app as the answer to its crop
    // request, because Robolectric does not pass results between activities by itself.
    shadow.receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
    settle()
}
