/*
 * Shared setup and view helpers for the profile tests. start signs a user in, writes her user node
 * and a stored picture, and runs the caller's extra data. It then grants fine location and builds
 * LaunchActivity, keeping its controller in a shared field that later pause/resume calls use. The
 * extension functions tap, read text, find dialogs and set pickers on the shown screen. Each ends
 * in settle() so the database and UI work a step causes is done before the next assertion.
 */
package com.raltario.Salam.profile

import android.Manifest
import android.graphics.Bitmap
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.firebase.storage.FirebaseStorage
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import com.raltario.Salam.auth.at
import com.raltario.Salam.auth.settle
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.ByteArrayOutputStream

/** The README's start for the profile tests: Amina signed in and set up, her picture stored, location allowed. */
object ProfileStart {
    /** The started LaunchActivity's controller (to send the app to the background and back). */
    lateinit var controller: ActivityController<LaunchActivity>

    /** Signs Amina in, lets data(uid) put the rest in, starts LaunchActivity; the app is on rootFragment. */
    fun start(data: (String) -> Unit = {}): Pair<LaunchActivity, String> {
        val uid = TestData.signIn("fb-amina")
        TestData.putUser(uid, "Amina", 2, 1)
        // This is the path that ProfilePicturesTest expects as the first entry of the images list.
        putImage("users/$uid/0.jpg")
        // Runs after the user exists and before the activity starts, so candidates and a location
        // fix put here are present on first load.
        data(uid)
        // Granted before building, so the app finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val activity = controller.get()
        // Lets pending database and navigation work finish before the screen is checked.
        settle()
        assertEquals(R.id.rootFragment, activity.at())
        return activity to uid
    }

    /** A picture file in the storage bucket, as an upload leaves it. */
    fun putImage(path: String) {
        // An 8×8 ARGB bitmap compressed to PNG at quality 100 gives real image bytes.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // settle() below waits for the upload so the file exists once start returns.
        FirebaseStorage.getInstance().getReference(path).putBytes(png.toByteArray())
        settle()
    }

    /** Taps the view with this id on the screen now shown. */
    fun LaunchActivity.tap(id: Int) { findViewById<View>(id).performClick(); settle() }

    /** Taps the screen's toolbar up button. */
    fun LaunchActivity.up() { find(findViewById(R.id.toolbar), ImageButton::class.java)!!.performClick(); settle() }

    fun LaunchActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The dialog fragment the screens show with this tag (the pickers, UpgradeDialog), or null. */
    fun LaunchActivity.dialog(tag: String): DialogFragment? =
        supportFragmentManager.findFragmentById(R.id.launch_nav_host_fragment)!!.childFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Turns the picker of the dialog shown with this tag to value and taps OK (or CANCEL). */
    fun LaunchActivity.pick(tag: String, value: Int, ok: Boolean = true) {
        // The fragment's dialog is cast to AlertDialog, and the first NumberPicker in its window
        // is used.
        val alert = dialog(tag)!!.dialog as AlertDialog
        // Sets the value in code; the chosen button then decides whether it is kept.
        find(alert.window!!.decorView, NumberPicker::class.java)!!.value = value
        alert.getButton(if (ok) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
    }

    /** A finger put down on the view at x (pixels from its left, default the middle), moved to toX and lifted. */
    fun touch(view: View, x: Float = view.width / 2f, toX: Float = x) {
        // Touches at the vertical centre; only x moves.
        val y = view.height / 2f
        // DOWN, MOVE and UP share one downTime and are 20 ms apart, forming a single gesture.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0))
        settle()
    }

    /** The first view of this class in the tree under view. */
    fun <T : View> find(view: View, type: Class<T>): T? = when {
        // Depth-first, parent before children, so the first match in child order wins; null if
        // none.
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }
}
