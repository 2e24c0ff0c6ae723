/*
 * Keeps an in-memory list of the signed-in user's chats in step with the realtime database and
 * relays changes to registered ChatServiceListener subscribers. addChatsListener watches
 * user_chats/<uid>, and each child id gets a value listener on chats/<id> through addChatListener,
 * which creates, updates or drops a Chat in the shared chats list. A one-shot read of the same
 * path sets initialChatsLoaded, so chats whose ids are delivered after it count as new: they
 * either report their last message or announce a new match. The query methods filter and sort that
 * list, removeListeners detaches every database listener and empties it, and unmatch and
 * reportUser write to the database and answer through a completion.
 */
package com.alvovia.dropletsdk.Services

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.util.Log
import com.alvovia.dropletsdk.DropletBaseApp
import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Model.Message
import com.alvovia.dropletsdk.Model.User
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener

object ChatService {
    private var listeners: MutableList<ChatServiceListener> = arrayListOf()
    private var chats: MutableList<Chat> = arrayListOf()
    private var initialChatsLoaded = false
    private var userChatsRef: Query? = null
    private var chatsListener: ChildEventListener? = null
    private val chatListeners = hashMapOf<String, ValueEventListener>()

    var currentChatId: String? = null

    /**
     * Reading this property forces ConnectionService's initializer to run, which attaches its
     * .info/connected listener the first time ChatService is used.
     */
    init {
        ConnectionService.connected
    }

    // -- Initialization

    internal fun didLogin() {
        // Needs AuthService.currentUser to be set, otherwise addChatsListener returns without
        // attaching anything.
        addChatsListener()
    }

    // -- Listeners
    internal fun addChatListener(chatId: String, initial: Boolean) {
        // Only chats already in chats are found here; a chat whose first snapshot has not arrived
        // yet is not in the list.
        if (getChatById(chatId) != null) return

        val ref = FirebaseDatabase.getInstance().getReference("chats/$chatId")

        val listener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {}

            override fun onDataChange(snapshot: DataSnapshot) {
                // Returns the plain value without priority data; anything that is not a map, such
                // as null after the node is removed, makes the cast below return early.
                val v = snapshot.getValue(false)
                if (snapshot.key == null) {
                    return
                }

                val data = v as? Map<String, Any?> ?: return

                // Remove chat if needed
                val deleted = data["deleted"] ?: false
                // Only a Boolean true counts; unmatch writes this flag, and removeChat then
                // detaches the chat and calls chatUpdated(chat, true).
                if (deleted == true) {
                    this@ChatService.removeChat(chatId)
                    return
                }

                val existingChat = this@ChatService.getChatById(chatId)

                // A known chat is updated in place, and subscribers get false as the second
                // argument because the chat is still kept.
                if (existingChat != null) {
                    existingChat.updateWith(data)
                    for (listener in listeners) {
                        listener.chatUpdated(existingChat, false)
                    }
                } else {
                    // When Chat's constructor throws IllegalArgumentException, the chat is not
                    // added, but the value listener attached below stays in place and tries again
                    // on the next snapshot.
                    val chat = try {
                        Chat(chatId, data) { _, user ->
                            // Chats arriving after the initial load report their last message
                            if (initial && data["last_message_text"] != null) {
                                // The chat is looked up again, so a message is reported only if
                                // the chat is in chats when this callback runs.
                                this@ChatService.getChatById(chatId)?.let { loadedChat ->
                                    loadedChat.lastMessage?.let {
                                        this@ChatService.chatDidReceiveNewMessage(loadedChat, it, true)
                                    }
                                }
                            }
                            // and those with no message yet are new matches
                            if (initial && data["last_message_text"] == null) for (listener in listeners) listener.didReceiveNewMatch(user)
                        }
                    } catch (ex: IllegalArgumentException) {
                        return
                    }

                    this@ChatService.chats.add(chat)
                }
            }
        }

        // The listener is stored under the chat id so that removeChatListener can later detach
        // exactly this object.
        ref.addValueEventListener(listener)
        chatListeners[chatId] = listener
    }

    private fun removeChatListener(chatId: String) {
        val listener = this@ChatService.chatListeners.remove(chatId) ?: return

        // A fresh reference to the same path works because removeEventListener matches on the
        // listener object.
        val ref = FirebaseDatabase.getInstance().getReference("chats/$chatId")
        ref.removeEventListener(listener)
    }

    fun addChatsListener() {
        val user = AuthService.currentUser ?: return

        // Reset so that children delivered during the initial sync are passed to addChatListener
        // with initial = false.
        initialChatsLoaded = false

        this.userChatsRef = FirebaseDatabase.getInstance().getReference("user_chats/${user.uid}")
        // Firebase delivers child events for existing data before a value event on the same
        // location, so every chat already present arrives here before the read below sets
        // initialChatsLoaded.
        this.userChatsRef!!.addChildEventListener(object : ChildEventListener {
            override fun onCancelled(p0: DatabaseError) {}

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
            override fun onChildChanged(p0: DataSnapshot, p1: String?) {}

            override fun onChildRemoved(snapshot: DataSnapshot) {
                val chatId = snapshot.key ?: return
                this@ChatService.removeChat(chatId)
            }

            override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                val chatId = p0.key ?: return
                this@ChatService.addChatListener(chatId, this@ChatService.initialChatsLoaded)
            }
        }.also { this.chatsListener = it })

        // By the time this fires, every existing id has reached addChatListener, but the chat
        // snapshots themselves may still be loading when chatsDidLoad is sent.
        FirebaseDatabase.getInstance().getReference("user_chats/${user.uid}").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {}

            override fun onDataChange(p0: DataSnapshot) {
                this@ChatService.initialChatsLoaded = true

                for (listener in listeners) {
                    listener.chatsDidLoad()
                }
            }
        })
    }

    fun haveLoadedChats(): Boolean {
        return this.initialChatsLoaded
    }

    fun removeChatsListener() {
        // Only the user_chats child listener is detached here; the per-chat value listeners stay
        // until removeChat or removeListeners.
        val listener = this.chatsListener ?: return
        this.userChatsRef?.removeEventListener(listener)
        this.chatsListener = null
        this.userChatsRef = null
    }

    fun addListener(listener: ChatServiceListener) {
        // Check if member exists
        if (this.listeners.indexOf(listener) != -1) {
            return
        }

        this.listeners.add(listener)
    }

    fun removeListener(listener: ChatServiceListener) {
        val index = this.listeners.indexOf(listener)
        if (index != -1) {
            this.listeners.removeAt(index)
        }
    }

    /**
     * Unlike removeChat, this sends no chatUpdated calls, and listeners added through addListener
     * stay registered. Chats still awaiting their first snapshot lose their listener too.
     */
    fun removeListeners() {
        this.removeChatsListener()

        for (chat in chats) {
            chat.removeListeners()
            this.removeChatListener(chat.chatId)
        }
        // This pass catches ids that have a listener but no Chat in chats; the keys are copied
        // first because removeChatListener changes the map.
        chatListeners.keys.toList().forEach { this.removeChatListener(it) }

        chats.clear()
    }

    fun getChatById(chatId: String): Chat? {
        for (chat in chats) {
            if (chat.chatId == chatId) return chat
        }
        return null
    }

    fun getChatFor(opponentId: String): Chat? {
        // Linear scan that returns the first chat with this opponent uid.
        for (chat in chats) {
            if (chat.opponent.uid == opponentId) {
                return chat
            }
        }
        return null
    }

    fun getChatFor(opponent: User): Chat? {
        return getChatFor(opponent.uid)
    }

    // -- Chat Listener Callbacks

    internal fun chatDidReceiveNewMessage(chat: Chat, message: Message, isNew: Boolean) {
        // The local broadcast is sent before subscribers are called, using DropletBaseApp.instance
        // as the context.
        val intent = Intent("com.thedropletapp.Droplet.notificationReceived")
        intent.putExtra("title", "New Message Received")
        LocalBroadcastManager.getInstance(DropletBaseApp.instance).sendBroadcast(intent)

        for (listener in listeners) {
            listener.chatDidReceiveMessage(chat, message, isNew)
        }
    }

    internal fun chatDidLoadOlderMessages(chat: Chat, count: Int) {
        for (listener in listeners) {
            listener.chatDidLoadOlderMessages(chat, count)
        }
    }

    internal fun chatDidUpdate(chat: Chat) {
        for (listener in listeners) {
            listener.chatUpdated(chat, false)
        }
    }

    // -- Chats sorting

    fun getChats(nameQuery: String?): List<Chat> {
        // Conversations are the chats that have a last message, sorted newest first; for example,
        // nameQuery "an" matches an opponent named "Anna" without regard to case, and an opponent
        // with a null name never matches a non-empty query.
        return this.chats.filter {
            if (it.last_message_text == null) {
                return@filter false
            }

            if (nameQuery.isNullOrEmpty()) {
                return@filter true
            }

            return@filter it.opponent.name?.contains(nameQuery!!, true) ?: false
        }.sortedByDescending { it.last_message_timestamp }
    }

    fun getMatches(nameQuery: String?): List<Chat> {
        // This is the complement of getChats: with an empty query, each chat appears in exactly
        // one of the two lists, and matches are sorted by their own timestamp, newest first.
        return this.chats.filter {
            if (it.last_message_text != null) {
                return@filter false
            }

            if (nameQuery.isNullOrEmpty()) {
                return@filter true
            }

            return@filter it.opponent.name?.contains(nameQuery!!, true) ?: false
        }.sortedByDescending { it.timestamp }
    }

    fun haveUnreadMessages(): Boolean {
        // True as soon as any chat reports unread messages.
        return chats.firstOrNull { it.haveUnreadMessages() } != null
    }

    // -- Misc
    internal fun removeChat(chatId: String) {
        // Unknown ids only lose their value listener. Otherwise the chat leaves chats before its
        // listeners are detached, and subscribers get true as the second argument.
        val index = this.chats.indexOfFirst { it.chatId == chatId }
        // An unknown id returns the Unit result of removeChatListener.
        if (index == -1) return this.removeChatListener(chatId)
        this.chats.removeAt(index).apply {
            this@ChatService.removeChatListener(this.chatId)
            this.removeListeners()

            for (listener in this@ChatService.listeners) {
                listener.chatUpdated(this, true)
            }
        }
    }

    fun unmatch(chat: Chat, completion: ((Error) -> Unit)?) {
        if (AuthService.currentUser == null) {
            completion?.invoke(Error())
            return
        }

        // Setting the flag makes every chats/<id> value listener, including this client's own,
        // take the removal path in addChatListener.
        FirebaseDatabase.getInstance().getReference("chats/${chat.chatId}/deleted").setValue(true, object : DatabaseReference.CompletionListener {
            override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                // completion always receives an Error, even on success, where its message is null,
                // so callers have to check the message.
                completion?.invoke(Error(error?.message))
            }
        })
    }

    fun reportUser(user: User, reason: String, notes: String, completion: ((Error) -> Unit)?) {
        // Without a signed-in user, completion gets an Error with no message and nothing is
        // written.
        val currentUser = AuthService.currentUser ?: run {
            completion?.invoke(Error())
            return
        }

        // chat is null when no loaded chat has this opponent, so the report then carries no chat
        // id.
        val chat = this.getChatFor(user)

        val data = mapOf(
                "from" to currentUser.uid,
                "chat" to chat?.chatId,
                "reason" to reason,
                "notes" to notes,
                "timestamp" to ServerValue.TIMESTAMP
        )

        // push() only creates a unique key on the client; nothing is written until updateChildren
        // runs.
        val reportRef = FirebaseDatabase.getInstance().getReference("reports/${user.uid}").push()

        val updateObject = mapOf(
                "reports/${user.uid}/${reportRef.key}" to data,
                "reports_summary/${user.uid}/last_reported" to ServerValue.TIMESTAMP
        )

        // Both paths are written in a single multi-path update, so the report and the
        // last_reported timestamp are stored together or not at all.
        FirebaseDatabase.getInstance().reference.updateChildren(updateObject, object : DatabaseReference.CompletionListener {
            override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                completion?.invoke(Error(error?.message))
            }
        })

        // The counter runs as a separate transaction, so it is incremented whether or not the
        // update above succeeds.
        FirebaseDatabase.getInstance().getReference("reports_summary/${user.uid}/report_count").runTransaction(object : Transaction.Handler {
            override fun onComplete(error: DatabaseError?, committed: Boolean, data: DataSnapshot?) {
                if (error == null) {
                    return
                }

                // Only failures are logged; a successful or uncommitted result returns silently.
                Log.d("DropletDebug", "Error updating report count: ${error.message}")
            }

            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                // doTransaction may run several times against the latest value; a missing or
                // non-Long value starts from 0, so 4 becomes 5 and an empty node becomes 1.
                val count: Long = (mutableData.value as? Long) ?: 0

                mutableData.value = count + 1

                return Transaction.success(mutableData)
            }
        })
    }
}
