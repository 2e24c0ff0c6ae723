/*
 * Starts the activity the manifest marks as launcher, as its launch intent names it, waits for
 * start-up work, then prints every visible text to standard output and draws the whole window into
 * a PNG under target/screenshots. Native graphics mode and the fixed 360×640 dp xhdpi screen make
 * the drawing real and its size the same on every run.
 */
package com.raltario.Salam

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The start (not a test: the normal test run leaves it out). Starts the manifest's launcher activity with
 * MainApplication as Android does, prints the texts and buttons on screen and saves a PNG of it.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        // The !! calls end the run at once if the manifest declares no launcher activity; loading
        // the class by name ties this run to no fixed activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // let the licence check's request fail and its answer reach the main thread
        repeat(30) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        val root = activity.window.decorView
        println("== ${cls.simpleName} shows:")
        printTexts(root)
        // At xhdpi one dp is two pixels, so the 360×640 dp screen is 720×1280 px; createBitmap
        // throws if the decor view was never laid out and has zero size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown) return
        // Button extends TextView, so it passes the first check and is printed in square brackets
        // to tell it from plain text.
        if (view is TextView && view.text.isNotBlank()) println(if (view is Button) "[${view.text}]" else view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
