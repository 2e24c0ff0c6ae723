/*
 * Sends three kinds of message from one chat and then opens the attachments. A text is typed and
 * sent, and an image is picked from a written PNG file, cropped in a real CropImageActivity and
 * uploaded. A location is sent from the device position that Sdk.deviceAt set. After each send,
 * the test reads the written messages back from the database in push order. Finally it opens the
 * image and location rows from the chat and checks the viewers they lead to.
 */
package com.raltario.Salam.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.alvovia.dropletsdk.Services.LocationService
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.raltario.Salam.R
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.TestData.putUser
import com.raltario.Salam.TestData.read
import com.raltario.Salam.chat.ChatStart.click
import com.raltario.Salam.chat.ChatStart.dest
import com.raltario.Salam.chat.ChatStart.putChat
import com.raltario.Salam.chat.ChatStart.row
import com.raltario.Salam.chat.ChatStart.screen
import com.raltario.Salam.chat.ChatStart.sheetButton
import com.raltario.Salam.sdk.Sdk
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Send a text, an image (picked, cropped, uploaded) and a location; open the image and location attachments. */
@RunWith(RobolectricTestRunner::class)
class SendTest {
    /**
     * Sorting by push key puts messages in the order written, so index 0 is the first sent; the
     * cast fails if the chat has no messages.
     */
    private fun messages() = (read("messages/c-omar") as Map<*, *>).toSortedMap(compareBy { it as String }).values.map { it as Map<*, *> }

    @Test
    fun sendTextImageAndLocationThenOpenThem() {
        val activity = ChatStart.start { me ->
            putUser("omar", "Omar", 1, 2)
            putChat("c-omar", me, "omar")
            // The device position is set before launch so the location service can report it.
            Sdk.deviceAt(51.52, -0.08)
        }
        // Waits for a location, which the location message below needs.
        Sdk.idleUntil { LocationService.currentLocation != null }
        click(row(activity.findViewById(R.id.clicksRecyclerView), 0))
        var chat = screen(activity).requireView()
        // While the licence is unactivated the send and attachment buttons are off (see ChatTest): pressed through their listeners.
        chat.findViewById<EditText>(R.id.newMessageField).setText("Salam Omar")
        click(chat.findViewById(R.id.sendButton))
        // A send clears the field.
        assertEquals("", chat.findViewById<EditText>(R.id.newMessageField).text.toString())
        // receiver_id is the other side of the chat.
        assertEquals(listOf("text", "Salam Omar", "omar"), messages()[0].let { listOf(it["type"], it["text"], it["receiver_id"]) })
        assertEquals("Salam Omar", read("chats/c-omar/last_message_text"))

        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "picked.png")
        // Writes a 64 by 48 PNG file, whose uri becomes the picker's result below.
        picked.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        click(chat.findViewById(R.id.attachmentButton))
        click(sheetButton(R.id.sendImageButton))
        val host = shadowOf(activity)
        // Answers the picker intent with RESULT_OK and the file uri as its data.
        host.receiveResult(host.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()
        val cropIntent = host.nextStartedActivityForResult.intent
        // The app then starts the cropper for a result; building a real CropImageActivity from
        // that intent gives it a Crop button to press.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent).setup().get()
        click(touchables(cropper.window.decorView).first { it is Button && it.text == "Crop" })
        // Hands the cropper's result code and intent back to the activity that asked for them.
        host.receiveResult(cropIntent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // Waits until the upload is done and the second message is written.
        Sdk.idleUntil { messages().size == 2 }
        val image = messages()[1]
        assertEquals("image", image["type"])
        assertTrue((image["attachment_ref"] as String).startsWith("chat_uploads/c-omar/"))
        // The thumbnail ref is the full ref with thumb appended.
        assertEquals(image["attachment_ref"].toString() + "thumb", image["attachment_thumb_ref"])
        // An attachment sets the last message text to this fixed string rather than to any
        // content.
        assertEquals("CHAT_LAST_MESSAGE_ATTACHMENT", read("chats/c-omar/last_message_text"))

        click(chat.findViewById(R.id.attachmentButton))
        click(sheetButton(R.id.sendLocationButton))
        assertEquals(R.id.locationAttachmentFragment, dest(activity))
        click(screen(activity).requireView().findViewById(R.id.locationAttachmentSendButton))
        assertEquals(R.id.chatFragment, dest(activity))
        // The coordinates are exactly those given to Sdk.deviceAt.
        assertEquals(listOf("location", 51.52, -0.08), messages()[2].let { listOf(it["type"], it["lat"], it["lon"]) })
        // The other side's count went from 0 to 3, one for each message sent: text, image and
        // location.
        assertEquals(3L, read("chats/c-omar/occupants/omar")) // unread for Omar

        // The chat view is looked up again after returning, since the view held from before the
        // navigation may not be the one now shown.
        chat = screen(activity).requireView()
        val list = chat.findViewById<RecyclerView>(R.id.chatRecyclerView)
        assertEquals(3, list.adapter!!.itemCount)
        // Row 1 is the image, the second message written.
        click(row(list, 1))
        assertEquals(R.id.imageAttachmentFragment, dest(activity))
        assertEquals(image["attachment_ref"], screen(activity).requireArguments().getString("attachmentRef"))
        val photo = screen(activity).requireView().findViewById<PhotoView>(R.id.attachmentPhotoView)
        Sdk.idleUntil { photo.drawable != null } // the uploaded image, loaded from Storage
        // The first ImageButton among the toolbar's touchables is pressed to leave the image
        // viewer.
        click(touchables(screen(activity).requireView().findViewById<Toolbar>(R.id.toolbar)).first { it is ImageButton })
        click(row(screen(activity).requireView().findViewById(R.id.chatRecyclerView), 2))
        assertEquals(R.id.locationAttachmentFragment, dest(activity))
        val viewer = screen(activity).requireView()
        var map: GoogleMap? = null
        // The callback stores the map, and idle() lets it run before the camera is read.
        viewer.findViewById<MapView>(R.id.mapView).getMapAsync { map = it }
        idle()
        assertEquals(LatLng(51.52, -0.08), map!!.cameraPosition.target)
        // When a received location is opened for viewing, the send button is hidden.
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.locationAttachmentSendButton).visibility)
    }

    /**
     * touchables lists the view and its descendants that accept touch.
     */
    private fun touchables(view: View): List<View> = view.touchables
}
