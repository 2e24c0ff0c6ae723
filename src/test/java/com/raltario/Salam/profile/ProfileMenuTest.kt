/*
 * Opens the profile menu page from the nav bar and checks its name, age and picture. It follows a
 * rename written to the user node. It then walks each link: picture to profile to edit, the edit
 * button, settings and back, and the swiping button.
 */
package com.raltario.Salam.profile

import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.R
import com.raltario.Salam.TestData.db
import com.raltario.Salam.auth.at
import com.raltario.Salam.auth.settle
import com.raltario.Salam.profile.ProfileStart.tap
import com.raltario.Salam.profile.ProfileStart.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile menu page shows the user's picture, name and age and leads to edit profile, settings and swiping. */
@RunWith(RobolectricTestRunner::class)
class ProfileMenuTest {
    @Test
    fun menuShowsOwnPictureNameAgeAndLeadsOn() {
        val (app, uid) = ProfileStart.start()
        app.tap(R.id.navbarProfileImageView)
        val pager = app.findViewById<ViewPager>(R.id.viewPager)
        // The menu is page 0 of the pager; the swiping button moves it to page 1 at the end.
        assertEquals(0, pager.currentItem)
        assertEquals("Amina", app.text(R.id.menuNameAgeLabel))
        // The age label must match the age the signed-in user object holds, not a fixed number.
        assertEquals(AuthService.currentUser!!.age.toString(), app.text(R.id.menuAgeLabel))
        assertNotNull(app.findViewById<ImageView>(R.id.profileImageView).drawable)

        // Another device renames her: the menu follows the user node.
        db("users/$uid/name").setValue("Amina B"); settle()
        assertEquals("Amina B", app.text(R.id.menuNameAgeLabel))

        // Her picture opens her own profile, which leads to editing too.
        app.tap(R.id.profileImageView)
        assertEquals(R.id.profileFragment, app.at())
        assertEquals("Amina B", app.text(R.id.nameLabel))
        app.tap(R.id.editProfileButton)
        assertEquals(R.id.editProfileFragment, app.at())
        app.tap(R.id.editProfileSaveButton)
        // After saving, the close button leads back to rootFragment.
        app.tap(R.id.closeButton)
        assertEquals(R.id.rootFragment, app.at())

        app.tap(R.id.editProfileButton)
        // From the menu, edit profile is a different destination id than from the profile screen,
        // and saving returns straight to rootFragment.
        assertEquals(R.id.editProfileFragment2, app.at())
        app.tap(R.id.editProfileSaveButton)
        assertEquals(R.id.rootFragment, app.at())
        app.tap(R.id.settingsButton)
        assertEquals(R.id.settingsFragment, app.at())
        app.onBackPressed(); settle()
        assertEquals(R.id.rootFragment, app.at())
        app.tap(R.id.getSwipingButton)
        assertEquals(1, app.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }
}
