/*
 * Mirrors one two-person chat stored in Firebase Realtime Database: a summary node under
 * chats/chatId (update time, last message text, per-occupant unread counts) and the messages under
 * messages/chatId. The map-parsing constructor fills the summary, builds and loads the opponent,
 * then attaches live listeners on the newest maximumMessages messages. Those listeners and
 * loadOlderMessages feed a local message cache, deduplicated by key, and report to ChatService.
 * Every send method pushes a new message and then calls updateLastMessage to rewrite the summary.
 * removeListeners detaches the live listeners when the chat is no longer shown.
 */
package com.alvovia.dropletsdk.Model

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import com.alvovia.dropletsdk.Configuration
import com.alvovia.dropletsdk.DropletBaseApp
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.StorageService
import com.firebase.geofire.GeoLocation
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import java.util.Date

/**
 * opponent is assigned only by the map-parsing constructor, so the send methods and
 * updateLastMessage need a Chat built that way.
 */
class Chat(val chatId: String) {

    /**
     * Stays at the epoch until the constructor or updateWith reads a server value.
     */
    var updated_at: Date = Date(0)
    var last_message_text: String? = null
    var unreadCount: Long = 0 //unread message count for the account
    var opponentUnreadCount: Long = 0 //unread message count for the opponent account
    lateinit var opponent: User
    /**
     * Kept in arrival order; getMessages sorts a copy by key when it is read.
     */
    private val messages = ArrayList<Message>() //will get all messages for the chat
    /**
     * Starts true and turns false once a fetch returns fewer than maximumMessages children, which
     * stops further paging.
     */
    var haveOlderMessages = true
    /**
     * Prevents a second page request while one is in flight.
     */
    var isLoadingOlderMessages = false
    /**
     * Page size for both the live window and each older page.
     */
    var maximumMessages: Int = 15

    /**
     * Stored so removeListeners can detach them later.
     */
    var messagesQuery: Query? = null
    var messagesListener: ChildEventListener? = null
    var messagesValueListener: ValueEventListener? = null

    /**
     * Throws IllegalArgumentException when updated_at is not a Long, or when there is no signed-in
     * user or no occupant other than that user.
     */
    constructor(chatId: String, obj: Map<*, *>, userLoaded: (chat: Chat, user: User) -> Unit) : this(chatId) {

        val updatedAtLong = obj["updated_at"] as? Long
        updated_at = Date(updatedAtLong ?: throw IllegalArgumentException("updated_at must be set!"))

        last_message_text = obj["last_message_text"] as? String

        // occupants maps each participant's uid to their unread message count
        val occupants = obj["occupants"] as? Map<*, *>
        val currentUserUid = AuthService.currentUser?.uid
        // The opponent is the first key that differs from the current uid. For {"a": 2, "b": 0}
        // with current user "a", the opponent is "b", unreadCount is 2 and opponentUnreadCount is
        // 0.
        val opponentUid = occupants?.keys?.firstOrNull { it != currentUserUid } as? String

        if (occupants != null && currentUserUid != null && opponentUid != null) {

            // Creates the configured user class through its first declared constructor, passing
            // only the uid. It must come before loadOpponent and attachListeners, which both use
            // opponent.
            opponent = Configuration.userType.constructors.first().call(opponentUid)
            // A missing or non-Long count becomes 0.
            unreadCount = occupants[currentUserUid] as? Long ?: 0
            opponentUnreadCount = occupants[opponentUid] as? Long ?: 0
            loadOpponent(userLoaded)
            attachListeners()

        } else {

            throw IllegalArgumentException("occupants invalid!")

        }

    }

    /**
     * Once the opponent's data arrives, ChatService is notified before the caller's callback runs.
     */
    private fun loadOpponent(userLoaded: (chat: Chat, user: User) -> Unit) {

        opponent.loadUser {
            ChatService.chatDidUpdate(this)
            userLoaded(this, opponent)
        }

    }

    /**
     * Push keys are generated in time order, so sorting by key gives the oldest message first.
     */
    fun getMessages() : List<Message> {

        return messages.sortedBy { it.messageId }

    }

    /**
     * Null while no messages are cached.
     */
    val lastMessage: Message?
        get() = getMessages().lastOrNull()

    /**
     * Sort keys for the chats and matches lists; a chat keeps no creation time, so both are
     * updated_at.
     */
    val last_message_timestamp: Date
        get() = updated_at
    val timestamp: Date
        get() = updated_at

    fun haveUnreadMessages(): Boolean {

        return unreadCount > 0

    }

    /**
     * Pages backward from the oldest cached key and does nothing until at least one message is
     * cached.
     */
    fun loadOlderMessages() {

        if (!isLoadingOlderMessages && haveOlderMessages) {

            val oldestMessageId = getMessages().firstOrNull()?.messageId ?: return
            // Set only after the early return, so the flag cannot stay true when no query was
            // sent.
            isLoadingOlderMessages = true
            FirebaseDatabase.getInstance().getReference("messages/$chatId")
                .limitToLast(maximumMessages)
                .orderByKey()
                .endAt(oldestMessageId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    // Clearing the flag lets a later call retry; ChatService is not notified.
                    override fun onCancelled(err: DatabaseError) {

                        isLoadingOlderMessages = false

                    }

                    override fun onDataChange(snapshot: DataSnapshot) {

                        // For example, 9 children against a page size of 15 means the start of the
                        // history was reached.
                        if (snapshot.childrenCount < maximumMessages) {
                            haveOlderMessages = false
                        }

                        // endAt is inclusive, so the already cached oldest message comes back and
                        // is not counted. A full page of 15 therefore yields at most 14.
                        var loadedMessagesCount = 0
                        for (node in snapshot.children) {

                            // Nodes whose value is not a map are skipped.
                            val messageData = node.getValue(false) as? HashMap<*, *>
                            val message = messageData?.let {

                                try {

                                    // Malformed data makes Message throw IllegalArgumentException,
                                    // and that node is logged and dropped.
                                    Message(node.key!!, it)

                                } catch (e: IllegalArgumentException) {

                                    Log.d("DropletDebug", "Message discarded error: ${e.localizedMessage}")
                                    null

                                }

                            }

                            message?.let {

                                if (addMessageIfNew(it)) {
                                    loadedMessagesCount += 1
                                }

                            }

                        }

                        // ChatService is called while isLoadingOlderMessages is still true.
                        ChatService.chatDidLoadOlderMessages(this@Chat, loadedMessagesCount)
                        isLoadingOlderMessages = false

                    }
                })

        }

    }

    /**
     * Writes only the server count; the local unreadCount changes when updateWith receives the new
     * chat data.
     */
    fun markAllMessagesRead() {

        val currentUser = AuthService.currentUser ?: return

        FirebaseDatabase.getInstance().getReference("chats/$chatId/occupants/${currentUser.uid}")
            .setValue(0)


    }

    /**
     * Each stored listener is nulled once it is removed, so a repeated call finds nothing to
     * remove.
     */
    fun removeListeners() {

        messagesValueListener?.let {
            messagesQuery?.removeEventListener(it)
            messagesValueListener = null
        }
        messagesListener?.let {
            messagesQuery?.removeEventListener(it)
            messagesQuery = null
            messagesListener = null
        }

    }

    /**
     * updateLastMessage runs at once, without waiting for the push to succeed.
     */
    fun send(message: Message) {

        FirebaseDatabase.getInstance().getReference("messages/$chatId")
            .push()
            .setValue(message.toHashMap(useServerTime = true))
            .addOnFailureListener {
                Log.d("DropletDebug", "Save message failed: ${it.localizedMessage}")
            }
            .addOnSuccessListener {
                Log.d("DropletDebug", "Save message success")
            }

        updateLastMessage(message)

    }

    /**
     * Text messages keep their text, while location and other types store a placeholder key. The
     * opponent's count goes up by 1 locally and is written, so 3 becomes 4, and a second message
     * sent before the chat's update arrives makes it 5.
     */
    internal fun updateLastMessage(message: Message) {

        val messageText = when (message.type) {
            MessageType.text -> message.text
            MessageType.location -> "CHAT_LAST_MESSAGE_LOCATION_ATTACHMENT"
            else -> "CHAT_LAST_MESSAGE_ATTACHMENT"
        }

        // A slash path in updateChildren changes only that nested count and leaves the current
        // user's entry unchanged.
        val opponentOccupantPath = "occupants/${opponent.uid}"
        FirebaseDatabase.getInstance().getReference("chats/$chatId")
            .updateChildren(mapOf(
                "last_message_text" to messageText,
                "updated_at" to ServerValue.TIMESTAMP,
                opponentOccupantPath to ++opponentUnreadCount
            ))

    }

    /**
     * updated_at is kept when absent, but last_message_text is overwritten even with null.
     * unreadCount falls back to 0 when the current user's entry is missing, and so does
     * opponentUnreadCount when the opponent's is.
     */
    internal fun updateWith(obj: Map<*, *>) {

        val updateValue = obj["updated_at"] as? Long
        updateValue?.let { updated_at = Date(it) }

        last_message_text = obj["last_message_text"] as? String

        val occupants = obj["occupants"] as? Map<*, *>

        occupants?.let {
            val currentUserId = AuthService.currentUser?.uid
            // With no signed-in user, the lookup key is null and unreadCount becomes 0.
            unreadCount = occupants[currentUserId] as? Long ?: 0
            opponentUnreadCount = occupants[opponent.uid] as? Long ?: 0
        }

    }

    /**
     * Two listeners watch the same newest-maximumMessages window. Firebase delivers child events
     * before the value event for the same data, so messages from the first load reach ChatService
     * with messagesInitialLoadDone false, and later arrivals with true.
     */
    private fun attachListeners() {

        // A local flag shared by both listener objects below.
        var messagesInitialLoadDone = false

        messagesQuery = FirebaseDatabase.getInstance().getReference("messages/$chatId")
            .limitToLast(maximumMessages)
        messagesListener = object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onChildMoved(obj: DataSnapshot, previousChildKey: String?) {

                // A message item has changed position

            }

            override fun onChildChanged(obj: DataSnapshot, previousChildKey: String?) {

                // A message item has changed

            }

            override fun onChildAdded(obj: DataSnapshot, previousChildKey: String?) {

                val nodeValue = obj.getValue(false) as? HashMap<*, *>

                nodeValue?.let {

                    // Nodes without a key are ignored.
                    obj.key ?: return

                    try {

                        val message = Message(obj.key!!, it)
                        addMessageIfNew(message)
                        // ChatService is notified even when addMessageIfNew found the key already
                        // cached.
                        ChatService.chatDidReceiveNewMessage(this@Chat, message, messagesInitialLoadDone)

                    } catch (e: IllegalArgumentException) {

                        Log.d("DropletDebug", "Message discarded error: ${e.localizedMessage}")

                    }

                }

            }

            override fun onChildRemoved(obj: DataSnapshot) {

                // A message has been deleted

            }
        }

        messagesQuery!!.addChildEventListener(messagesListener as ChildEventListener)

        messagesValueListener = FirebaseDatabase.getInstance().getReference("messages/$chatId")
            .limitToLast(maximumMessages)
            .addValueEventListener(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {

                }

                // Runs on the first load and on every change to the window, and each time
                // ChatService gets a general update.
                override fun onDataChange(snapshot: DataSnapshot) {

                    messagesInitialLoadDone = true

                    if (snapshot.childrenCount < maximumMessages) {
                        haveOlderMessages = false
                    }

                    ChatService.chatDidUpdate(this@Chat)

                }
            })

    }

    /**
     * A linear scan by messageId; returns true only when the message was added.
     */
    private fun addMessageIfNew(message: Message): Boolean {

        val hasExistingMessage = messages.firstOrNull { it.messageId == message.messageId } != null
        if (!hasExistingMessage) {

            messages.add(message)
            return true

        }

        return false

    }

    /**
     * Returns silently when no user is signed in. The upload metadata maps both participants' uids
     * to themselves. The message is pushed only after the upload reports its URLs, and success is
     * called once the write has started.
     */
    fun sendImage(
        imageUri: Uri,
        success: (() -> Unit)?,
        progress: ((progress: Float) -> Unit)?,
        failed: (() -> Unit)?
    ) {

        val currentUser = AuthService.currentUser ?: return
        val storagePath = "chat_uploads/${chatId}"
        val access = mapOf(opponent.uid to opponent.uid, currentUser.uid to currentUser.uid)

        StorageService.uploadImage(
            imageUri = imageUri,
            toLocation = storagePath,
            name = null,
            createThumb = true,
            customMeta = access,
            completion = { originalUrl, thumbUrl ->

                val message = Message(
                    chatId = chatId,
                    senderId = currentUser.uid,
                    senderName = currentUser.name,
                    receiverId = opponent.uid,
                    attachmentRef = originalUrl,
                    attachmentThumbRef = thumbUrl,
                    type = MessageType.image
                )

                FirebaseDatabase.getInstance().getReference("messages/$chatId")
                    .push()
                    .setValue(message.toHashMap(useServerTime = true))

                updateLastMessage(message)
                success?.invoke()

            },
            progress = { progress?.invoke(it) },
            failed = { failed?.invoke() })

    }

    fun sendAttachment(
        uri: Uri,
        type: MessageType,
        success: (() -> Unit)?,
        progress: ((progress: Float) -> Unit)?,
        failed: (() -> Unit)?
    ) {

        val currentUser = AuthService.currentUser ?: return
        val storagePath = "chat_uploads/${chatId}"
        val access = mapOf(opponent.uid to opponent.uid, currentUser.uid to currentUser.uid)

        // Only voice messages get a duration. An exception from setDataSource propagates out after
        // release, before any upload starts.
        var duration: Double? = null
        if (type == MessageType.voice) { //for audio messages we can determine and set the duration

            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(DropletBaseApp.getAppContext(), uri)
                val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // For example, "2500" becomes 2.5. A missing or non-numeric value leaves duration null.
                duration = time?.toLongOrNull()?.let { value -> value / 1000.0 } //convert the value from ms to a double (s)
            } finally {
                retriever.release()
            }


        }

        // As with images, the message is written only after the upload completes, here without a
        // thumbnail.
        StorageService.uploadAttachment(
            uri = uri,
            toLocation = storagePath,
            name = null,
            customMeta = access,
            completion = { originalUrl ->

                val message = Message(
                    chatId = chatId,
                    senderId = currentUser.uid,
                    senderName = currentUser.name,
                    receiverId = opponent.uid,
                    attachmentRef = originalUrl,
                    attachmentThumbRef = null,
                    type = type,
                    duration = duration
                )

                FirebaseDatabase.getInstance().getReference("messages/$chatId")
                    .push()
                    .setValue(message.toHashMap(useServerTime = true))

                updateLastMessage(message)
                success?.invoke()

            },
            progress = { progress?.invoke(it) },
            failed = { failed?.invoke() }
        )

    }

    /**
     * No upload is involved, so the message and the summary update are written right away.
     */
    fun sendLocation(location: GeoLocation) {

        val currentUser = AuthService.currentUser ?: return

        val message = Message(
            chatId = chatId,
            senderId = currentUser.uid,
            senderName = currentUser.name,
            receiverId = opponent.uid,
            location = location
        )

        FirebaseDatabase.getInstance().getReference("messages/$chatId")
            .push()
            .setValue(message.toHashMap(useServerTime = true))

        updateLastMessage(message)

    }

    /**
     * The sticker id is stored as the attachment reference and nothing is uploaded.
     */
    fun sendSticker(stickerId: String) {

        val currentUser = AuthService.currentUser ?: return

        val message = Message(
            chatId = chatId,
            senderId = currentUser.uid,
            senderName = currentUser.name,
            receiverId = opponent.uid,
            attachmentRef = stickerId,
            attachmentThumbRef = null,
            type = MessageType.sticker
        )

        FirebaseDatabase.getInstance().getReference("messages/$chatId")
            .push()
            .setValue(message.toHashMap(useServerTime = true))

        updateLastMessage(message)

    }

}
