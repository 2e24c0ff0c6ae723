/*
 * Drives the chat screen under Robolectric from start to finish. It seeds two chats through
 * ChatStart.start's callback and opens Omar's chat. Then it files a spam report, checks when the
 * new-message banner appears, and finally unmatches. Every step shares the same activity and the
 * open Omar chat fragment, so the order matters: the report and the banner checks need the chat to
 * still be open, and the unmatch comes last because it leaves the chat screen.
 */
package com.raltario.Salam.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.raltario.Salam.R
import com.raltario.Salam.TestData.idle
import com.raltario.Salam.TestData.putUser
import com.raltario.Salam.TestData.read
import com.raltario.Salam.chat.ChatStart.click
import com.raltario.Salam.chat.ChatStart.dest
import com.raltario.Salam.chat.ChatStart.putChat
import com.raltario.Salam.chat.ChatStart.putMessage
import com.raltario.Salam.chat.ChatStart.row
import com.raltario.Salam.chat.ChatStart.screen
import com.raltario.Salam.chat.ChatStart.sheetButton
import com.raltario.Salam.chat.ChatStart.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Report and unmatch from the chat; the in-app banner for a new message in another chat. */
@RunWith(RobolectricTestRunner::class)
class UnmatchReportTest {
    /**
     * Collects the text of every TextView under v, depth first and in child order. Views that are
     * neither a TextView nor a ViewGroup give nothing. The whole window is searched this way for
     * the banner string.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** The dialog fragment the chat screen showed last. */
    private fun dialog(chatScreen: androidx.fragment.app.Fragment): View =
        chatScreen.parentFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()

    @Test
    fun reportUnmatchAndBannerForAnotherChat() {
        // Filled in by the start callback with the signed-in uid, so it holds a real id only after
        // ChatStart.start has run.
        var me = ""
        val activity = ChatStart.start { uid ->
            me = uid
            putUser("omar", "Omar", 1, 2); putUser("yusuf", "Yusuf", 1, 2)
            // Only Omar's chat gets a message and a last text; Yusuf's chat starts empty.
            putMessage("c-omar", "omar", uid, "Salam"); putChat("c-omar", uid, "omar", lastText = "Salam")
            putChat("c-yusuf", uid, "yusuf")
        }
        // The first row of the chat list is opened, and the rest of the test treats that screen as
        // Omar's chat.
        click(row(activity.findViewById(R.id.chatsRecyclerView), 0))
        val omarChat = screen(activity)

        click(omarChat.requireView().findViewById(R.id.chatOptionsButton))
        click(sheetButton(R.id.reportButton))
        click(dialog(omarChat).findViewById(R.id.spamButton))
        // single() fails unless exactly one entry exists under reports/omar, so a duplicate report
        // also breaks the test.
        val report = (read("reports/omar") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(listOf(me, "c-omar", "Spam"), listOf(report["from"], report["chat"], report["reason"]))

        val banner = "New Message Received"
        // A message in the chat being viewed must not raise the banner; idle() lets the database
        // listeners deliver it first.
        putMessage("c-omar", "omar", me, "in this chat")
        idle()
        assertTrue(banner !in texts(activity.window.decorView))
        // The same kind of message in Yusuf's chat, which is not open, must raise the banner.
        putMessage("c-yusuf", "yusuf", me, "Salam Amina")
        idle()
        assertTrue(banner in texts(activity.window.decorView))

        click(omarChat.requireView().findViewById(R.id.chatOptionsButton))
        click(sheetButton(R.id.unmatchButton))
        click(dialog(omarChat).findViewById(R.id.destructiveButton))
        // Unmatching sets a deleted flag on the chat node rather than removing the node. The app
        // then returns to the root screen, whose list keeps only Yusuf.
        assertEquals(true, read("chats/c-omar/deleted"))
        assertEquals(R.id.rootFragment, dest(activity))
        val chats = activity.findViewById<RecyclerView>(R.id.chatsRecyclerView)
        assertEquals(listOf("Yusuf"), (0 until chats.adapter!!.itemCount).map { text(row(chats, it), R.id.chatNameLabel) })
    }
}
