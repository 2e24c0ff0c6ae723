/*
 * Calls the SDK directly for things the screens never do and checks what lands in the database and
 * in storage. The first test signs in with a Facebook token. It then uses one chat to send a
 * sticker and two voice notes, and to pass on the other user and rewind. The second test checks
 * that a failed Facebook sign-in reports its error exactly once. Waits go through Deck.waitFor
 * with a condition, and settle() lets posted work finish before each check.
 */
package com.raltario.Salam.profile

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.alvovia.dropletsdk.Model.MessageType
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.UserService
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.read
import com.raltario.Salam.auth.at
import com.raltario.Salam.auth.settle
import com.raltario.Salam.chat.ChatStart
import com.raltario.Salam.matching.Deck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

/** SDK calls no screen makes (Facebook-token sign-in, sticker and voice messages, rewind) work for a caller. */
@RunWith(RobolectricTestRunner::class)
class SdkCallsTest {
    /**
     * Reads the chat's messages node and returns each message as a map, in the map's own order;
     * the cast fails if the node is missing.
     */
    private fun messages(chatId: String) = (read("messages/$chatId") as Map<*, *>).values.map { it as Map<*, *> }

    @Test
    fun facebookSignInStickerVoiceAndRewind() {
        // Android creates the manifest's providers at process start (Robolectric does not): the Facebook SDK's init.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val app = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        settle()
        // "none" marks that the callback has not run yet, because a successful sign-in answers
        // with null.
        var answer: Any? = "none"
        AuthService.loginWithFB("fb-amina") { answer = it }
        Deck.waitFor("sign-in") { answer != "none" }
        assertNull(answer)
        val me = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(me, AuthService.currentUser!!.uid)
        // A new account goes to the privacy screen right after sign-in.
        assertEquals(R.id.privacyFragment, app.at())

        TestData.putUser("omar", "Omar", 1, 2)
        ChatStart.putChat("c1", me, "omar")
        // The chat is written straight to the database, so the test waits until ChatService has
        // loaded it.
        Deck.waitFor("the chat") { ChatService.getChatById("c1") != null }
        val chat = ChatService.getChatById("c1")!!
        chat.sendSticker("sticker-7")
        settle()
        assertEquals(listOf("sticker" to "sticker-7"), messages("c1").map { it["type"] to it["attachment_ref"] })

        val audio = File(RuntimeEnvironment.getApplication().cacheDir, "voice.m4a").apply { writeBytes(ByteArray(64)) }
        val uri = Uri.fromFile(audio)
        // Robolectric's retriever reports a duration of 2500 ms for this file, and the message
        // stores it in seconds: 2500 / 1000 gives 2.5.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "2500")
        var sent = false
        chat.sendAttachment(uri, MessageType.voice, { sent = true }, null, null)
        Deck.waitFor("the upload") { sent }
        val voice = messages("c1").single { it["type"] == "voice" }
        assertEquals(2.5, voice["duration"])
        // The message's attachment_ref is a storage path whose download URL resolves, which shows
        // the file was uploaded.
        assertTrue(FirebaseStorage.getInstance().getReference(voice["attachment_ref"] as String).downloadUrl.isSuccessful)
        val memo = File(RuntimeEnvironment.getApplication().cacheDir, "memo.m4a").apply { writeBytes(ByteArray(64)) }
        var memoSent = false
        chat.sendAttachment(Uri.fromFile(memo), MessageType.voice, { memoSent = true }, null, null) // no duration in its metadata
        // Only completion is checked here: a voice file with no duration still gets sent.
        Deck.waitFor("the upload") { memoSent }

        // Passing records a swipe, which makes a rewind possible; rewinding deletes that swipe and
        // uses up the rewind.
        UserService.passUser(chat.opponent, null); settle()
        assertNotNull(read("user_swipes/$me/omar"))
        assertTrue(UserService.canRewind())
        UserService.didRewind(chat.opponent); settle()
        assertFalse(UserService.canRewind())
        assertNull(read("user_swipes/$me/omar"))
    }

    @Test
    fun aFailedFacebookSignInAnswersOnceWithItsError() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val answers = mutableListOf<Error?>()
        // An empty token makes the sign-in fail.
        AuthService.loginWithFB("") { answers += it }
        Deck.waitFor("the answer") { answers.isNotEmpty() }
        // Settling after the first answer gives any second answer time to arrive before the count
        // is checked.
        settle()
        assertEquals(1, answers.size)
        assertNotNull(answers.single())
    }
}
