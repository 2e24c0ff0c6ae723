/*
 * Fills the edit-profile form and checks the about-me limit and the remaining-characters counter.
 * It sets three pickers and confirms that CANCEL leaves them unchanged. It then saves and reads
 * the values both from the user node and from the reopened form.
 */
package com.raltario.Salam.profile

import android.widget.EditText
import com.raltario.Salam.R
import com.raltario.Salam.TestData.read
import com.raltario.Salam.auth.at
import com.raltario.Salam.auth.settle
import com.raltario.Salam.profile.ProfileStart.pick
import com.raltario.Salam.profile.ProfileStart.tap
import com.raltario.Salam.profile.ProfileStart.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The edit-profile form is saved to the user node and shown again; the pickers' CANCEL keeps the value. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    @Test
    fun fieldsAreSavedAndShownAgain() {
        val (app, uid) = ProfileStart.start()
        app.tap(R.id.navbarProfileImageView)
        app.tap(R.id.editProfileButton)
        app.findViewById<EditText>(R.id.aboutMeTextField).setText("x".repeat(600))
        // 600 characters are cut to 500, leaving 0 in the counter.
        assertEquals(500, app.text(R.id.aboutMeTextField).length)
        assertEquals("0", app.text(R.id.characterCountLabel))
        app.findViewById<EditText>(R.id.aboutMeTextField).setText("I love hiking")
        assertEquals("487", app.text(R.id.characterCountLabel))
        app.findViewById<EditText>(R.id.workTextField).setText("Teacher")
        app.findViewById<EditText>(R.id.schoolTextField).setText("UCL")
        // Pausing and resuming the activity must not clear the three typed fields.
        ProfileStart.controller.pause().resume(); settle() // the photo picker opens and is closed: the typed text stays
        // Picker value 50 is the one that ends up as 160 cm, as read back below.
        app.tap(R.id.heightTextField); app.pick("height_picker", 50)
        app.tap(R.id.maritalStatusTextField); app.pick("marital_status_picker", 1)
        app.tap(R.id.customFilterDataTextField); app.pick("custom_filter_data_picker", 2)
        // CANCEL leaves each value as it was.
        app.tap(R.id.heightTextField); app.pick("height_picker", 10, ok = false)
        app.tap(R.id.maritalStatusTextField); app.pick("marital_status_picker", 2, ok = false)
        app.tap(R.id.customFilterDataTextField); app.pick("custom_filter_data_picker", 0, ok = false)
        // Only height is checked on screen here; the other two are checked after saving.
        assertEquals("160 cm", app.text(R.id.heightTextField))
        app.tap(R.id.editProfileSaveButton)
        assertEquals(R.id.rootFragment, app.at())

        assertEquals("I love hiking", read("users/$uid/about"))
        assertEquals("Teacher", read("users/$uid/work"))
        assertEquals("UCL", read("users/$uid/school"))
        // Height is stored as a Long under filters, next to custom_data.
        assertEquals(160L, read("users/$uid/filters/height"))
        // Marital status sits on the user node itself in lower case, while the form shows it
        // capitalized.
        assertEquals("divorced", read("users/$uid/marital_status"))
        assertEquals("I pray occasionally", read("users/$uid/filters/custom_data"))

        app.tap(R.id.editProfileButton)
        assertEquals("I love hiking", app.text(R.id.aboutMeTextField))
        assertEquals("487", app.text(R.id.characterCountLabel))
        assertEquals("Teacher", app.text(R.id.workTextField))
        assertEquals("UCL", app.text(R.id.schoolTextField))
        assertEquals("160 cm", app.text(R.id.heightTextField))
        assertEquals("Divorced", app.text(R.id.maritalStatusTextField))
        assertEquals("I pray occasionally", app.text(R.id.customFilterDataTextField))
    }
}
