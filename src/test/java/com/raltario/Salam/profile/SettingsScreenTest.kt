/*
 * Opens the settings screen with match notifications already off in the database, moves every
 * control, and checks where each value is stored. The age filters go under users/<uid>/filters and
 * minHeight onto the user node itself. The three visibility and notification switches go under
 * user_settings, and distance and in-app sounds go to the device's SharedPreferences. Leaving and
 * reopening the screen must show the saved values. Every change is made by touch through
 * ProfileStart's helper, so the screen's own listeners do the saving.
 */
package com.raltario.Salam.profile

import android.content.Context
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import com.alvovia.dropletsdk.Services.UserSettings
import com.raltario.Salam.R
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.read
import com.raltario.Salam.Utils.DistanceFormatter
import com.raltario.Salam.auth.at
import com.raltario.Salam.auth.settle
import com.raltario.Salam.profile.ProfileStart.tap
import com.raltario.Salam.profile.ProfileStart.text
import com.raltario.Salam.profile.ProfileStart.touch
import io.apptik.widget.MultiSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Settings are saved where the code keeps them (the user node, user_settings, the device) and shown again. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /** Drags the slider's thumb from one value to another. */
    private fun drag(slider: MultiSlider, min: Int, max: Int, from: Int, to: Int) {
        // Thumb positions run from r to width - r, where r is 10 dp in pixels. For example, with a
        // width of 420 px and density 1, r = 10, so age 25 on the 18..60 scale sits at 10 + 400 *
        // 7 / 42 ≈ 76.7 px.
        val r = 10 * slider.resources.displayMetrics.density
        fun x(v: Int) = r + (slider.width - 2 * r) * (v - min) / (max - min)
        touch(slider, x(from), x(to))
    }

    @Test
    fun settingsAreSavedAndShownAgain() {
        // Her other device turned match notifications off.
        val (app, uid) = ProfileStart.start { db("user_settings/$it/matchNotifications").setValue(false) }
        app.tap(R.id.navbarProfileImageView)
        app.tap(R.id.settingsButton)
        assertEquals(R.id.settingsFragment, app.at())
        assertFalse(app.findViewById<SwitchCompat>(R.id.matchNotificationsSwitch).isChecked)
        assertEquals("18 - 60+", app.text(R.id.ageLabel))

        val distance = app.findViewById<SeekBar>(R.id.distanceSlider)
        // The distance is not predicted from the touch point. Whatever progress the tap gives is
        // read back and must match both the setting and the label, which formats it as metres (km
        // * 1000).
        touch(distance, distance.width * 0.3f)
        val km = distance.progress
        assertEquals(km, UserSettings.maxDistance)
        assertEquals(DistanceFormatter.formatDistanceRounded(km * 1000f), app.text(R.id.distanceLabel))
        drag(app.findViewById(R.id.ageSlider), 18, 60, 18, 25)
        // This drag starts at 60, on the upper thumb, so the lower thumb stays at 25.
        drag(app.findViewById(R.id.ageSlider), 18, 60, 60, 40)
        assertEquals("25 - 40", app.text(R.id.ageLabel))
        drag(app.findViewById(R.id.heightSlider), 145, 190, 145, 160)
        assertEquals("160 cm - > 190 cm", app.text(R.id.heightLabel))
        // Each touch flips a switch: showMe and message notifications go from on to off, match
        // notifications from off to on, and in-app sounds from on to off.
        touch(app.findViewById(R.id.showMeSwitch))
        touch(app.findViewById(R.id.matchNotificationsSwitch))
        touch(app.findViewById(R.id.messageNotificationsSwitch))
        touch(app.findViewById(R.id.inAppSoundsSwitch))

        // Whole numbers come back from the database as Long, hence 25L rather than 25.
        assertEquals(25L, read("users/$uid/filters/minAge"))
        assertEquals(40L, read("users/$uid/filters/maxAge"))
        assertEquals(160L, read("users/$uid/minHeight"))
        assertEquals(mapOf("showMe" to false, "matchNotifications" to true, "messageNotifications" to false), read("user_settings/$uid"))
        val device = RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", Context.MODE_PRIVATE)
        assertEquals(km, device.getInt("maxDistance", -1))
        assertFalse(device.getBoolean("inAppSounds", true))

        // Back to the menu and in again: the screen shows what was saved.
        app.onBackPressed(); settle()
        app.tap(R.id.settingsButton)
        assertEquals(km, app.findViewById<SeekBar>(R.id.distanceSlider).progress)
        assertEquals("25 - 40", app.text(R.id.ageLabel))
        assertEquals("160 cm - > 190 cm", app.text(R.id.heightLabel))
        assertFalse(app.findViewById<SwitchCompat>(R.id.showMeSwitch).isChecked)
        assertTrue(app.findViewById<SwitchCompat>(R.id.matchNotificationsSwitch).isChecked)
        assertFalse(app.findViewById<SwitchCompat>(R.id.messageNotificationsSwitch).isChecked)
        assertFalse(app.findViewById<SwitchCompat>(R.id.inAppSoundsSwitch).isChecked)
    }
}
