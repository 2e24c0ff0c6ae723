/*
 * Shared setup and view helpers for the chat tests. start signs a user in, writes their profile
 * and runs the caller's block, which seeds the database with putChat and putMessage. It then
 * launches LaunchActivity and opens the chats tab. The remaining helpers find destinations,
 * fragments, rows and dialog buttons in that activity, and click calls idle() after each press.
 */
package com.raltario.Salam.chat

import android.Manifest
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.ServerValue
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.R
import com.raltario.Salam.TestData
import com.raltario.Salam.TestData.db
import com.raltario.Salam.TestData.idle
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The README's start for the chat tests: a signed-in, set-up user (Amina) with matches, on the chats page. */
object ChatStart {
    /** A match as the server makes it: the chat node and both sides' user_chats; `unread` is Amina's count. */
    fun putChat(id: String, me: String, other: String, lastText: String? = null, unread: Long = 0) {
        // updated_at takes the server timestamp placeholder, so the database writes its own time.
        // occupants maps each side's id to its unread count: the caller's side gets unread, and
        // the other side always gets 0.
        db("chats/$id").setValue(mapOf("updated_at" to ServerValue.TIMESTAMP, "last_message_text" to lastText,
            "occupants" to mapOf(me to unread, other to 0L)))
        // Each side is linked to the chat under its own user_chats key.
        db("user_chats/$me/$id").setValue(true)
        db("user_chats/$other/$id").setValue(true)
    }

    /** A text message as the other side's app writes it: the message, then the chat's last message. */
    fun putMessage(chatId: String, from: String, to: String, text: String) {
        // push() gives each message a new chronologically ordered key, so messages sort by key in
        // the order they were put.
        db("messages/$chatId").push().setValue(mapOf("chat_id" to chatId, "sender_id" to from, "sender_name" to from,
            "receiver_id" to to, "timestamp" to ServerValue.TIMESTAMP, "type" to "text", "text" to text))
        // updateChildren changes only these two fields and leaves occupants and the unread counts
        // as they were.
        db("chats/$chatId").updateChildren(mapOf("last_message_text" to text, "updated_at" to ServerValue.TIMESTAMP))
    }

    /** Signs Amina in, lets `data` put the rest in, starts LaunchActivity and goes to the chats tab. */
    fun start(data: (me: String) -> Unit): LaunchActivity {
        val me = TestData.signIn("fb-amina")
        TestData.putUser(me, "Amina", 2, 1)
        // The block runs after sign-in and the user's own profile, and before the launch, so
        // everything it seeds is already in the database when the activity first reads.
        data(me)
        idle()
        // Fine location is granted before the activity exists, so its first setup already has the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // setup() takes the activity through create, start and resume until it is visible.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.chatsButton).performClick()
        idle()
        return activity
    }

    /**
     * Id of the nav controller's current destination, or null when there is none.
     */
    fun dest(activity: LaunchActivity) = activity.findNavController(R.id.launch_nav_host_fragment).currentDestination?.id

    /** The fragment the nav host shows. */
    fun screen(activity: LaunchActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.launch_nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * A null view fails here with a NullPointerException.
     */
    fun click(view: View?) { view!!.performClick(); idle() }

    /**
     * RecyclerView keeps view holders only for rows near the screen, so it scrolls first;
     * otherwise findViewHolderForAdapterPosition may return null and !! fails.
     */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** A button of the bottom sheet or dialog last shown. */
    fun sheetButton(id: Int): View = (ShadowDialog.getLatestDialog() as Dialog).findViewById(id)
}
