/*
 * Edits the picture slots of the edit-profile screen through the image sheet. After each step it
 * compares the users/<uid>/images list and the storage bucket. Adding fills the next slot, and
 * replacing swaps the path and deletes the old file. Make-main moves a picture to the front, and
 * removing deletes it. A slot's isSelected marks that it holds a picture.
 */
package com.raltario.Salam.profile

import android.view.View
import android.widget.ImageView
import com.alvovia.dropletsdk.Services.AuthService
import com.google.firebase.storage.FirebaseStorage
import com.raltario.Salam.R
import com.raltario.Salam.TestData.read
import com.raltario.Salam.auth.pickAndCrop
import com.raltario.Salam.auth.settle
import com.raltario.Salam.profile.ProfileStart.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Pictures on the edit-profile screen are added, replaced, made main and removed through the image sheet. */
@RunWith(RobolectricTestRunner::class)
class ProfilePicturesTest {
    private fun images(uid: String) = read("users/$uid/images") as List<*>
    /**
     * Reads isSuccessful at once, so the result depends on settle() having already run the storage
     * task.
     */
    private fun stored(path: Any?) = FirebaseStorage.getInstance().getReference(path as String).getDownloadUrl().isSuccessful
    /**
     * Looks in the latest dialog on every call, so it always sees the sheet the last tap opened.
     */
    private fun sheetButton(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun picturesAreAddedReplacedMadeMainAndRemoved() {
        val (app, uid) = ProfileStart.start()
        app.tap(R.id.navbarProfileImageView)
        app.tap(R.id.editProfileButton)
        assertTrue(app.findViewById<View>(R.id.imageEditButton1).isSelected)
        assertFalse(app.findViewById<View>(R.id.imageEditButton2).isSelected)

        // An empty slot adds a picture at the end.
        app.tap(R.id.imageEditButton3)
        app.pickAndCrop()
        // Tapping slot 3 with one picture still lands at index 1: an add goes to the end, not to
        // the tapped slot.
        val added = images(uid)[1]
        assertEquals(listOf("users/$uid/0.jpg", added), images(uid))
        assertTrue(stored(added))
        assertTrue(app.findViewById<View>(R.id.imageEditButton2).isSelected)

        // Replace puts the new picture in the slot and deletes the old file.
        app.tap(R.id.imageEditButton1)
        // Make-main is hidden on the first slot.
        assertEquals(View.GONE, sheetButton(R.id.imageRemovalMakeMainButton).visibility)
        sheetButton(R.id.imageRemovalReplaceButton).performClick(); settle()
        app.pickAndCrop()
        val replaced = images(uid)[0]
        assertNotEquals("users/$uid/0.jpg", replaced)
        assertEquals(listOf(replaced, added), images(uid))
        // The old file no longer yields a download URL.
        assertFalse(stored("users/$uid/0.jpg"))

        app.tap(R.id.imageEditButton2)
        sheetButton(R.id.imageRemovalMakeMainButton).performClick(); settle()
        // Make-main on slot 2 swaps the two paths.
        assertEquals(listOf(added, replaced), images(uid))

        app.tap(R.id.imageEditButton2)
        sheetButton(R.id.imageRemovalDeleteButton).performClick(); settle()
        assertEquals(listOf(added), images(uid))
        assertFalse(stored(replaced))
        // Slot 2 is empty again after the delete.
        assertFalse(app.findViewById<View>(R.id.imageEditButton2).isSelected)

        // The last picture can only be replaced.
        app.tap(R.id.imageEditButton1)
        // With one picture left, delete is hidden, so the images list does not become empty here.
        assertEquals(View.GONE, sheetButton(R.id.imageRemovalDeleteButton).visibility)
        // The signed-in user object follows the list in the database.
        assertEquals(listOf(added), AuthService.currentUser!!.images)
        assertNotNull(app.findViewById<ImageView>(R.id.editProfileImageView1).drawable)
    }
}
