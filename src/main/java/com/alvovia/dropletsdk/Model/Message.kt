/*
 * Models a chat message that is either rebuilt from a stored key-value map or created locally for
 * sending, and turns back into a map through toHashMap. Every constructor delegates to the
 * single-id constructor, and the sending constructors pass an empty id. The type decides which
 * optional field is filled: text for text, location for location, and the attachment references
 * for every other type. The keys that toHashMap writes are the same ones the map constructor
 * reads.
 */
package com.alvovia.dropletsdk.Model

import com.firebase.geofire.GeoLocation
import com.google.firebase.database.ServerValue
import java.util.Date

class Message {

    /**
     * Rebuilds a stored message. A missing or wrongly typed required key throws
     * IllegalArgumentException, so one bad record fails the whole construction.
     */
    constructor(messageId: String, obj: Map<*, *>) : this(messageId) {
        chatId = obj["chat_id"] as? String ?: throw IllegalArgumentException("chat_id must be set!")
        senderId = obj["sender_id"] as? String ?: throw IllegalArgumentException("Sender_id must be set!")
        senderName = obj["sender_name"] as? String
        receiverId = obj["receiver_id"] as? String ?: throw IllegalArgumentException("receiver_id must be set!")
        // The cast accepts only a Long, so an Int or Double timestamp is rejected here.
        timestamp = Date(obj["timestamp"] as? Long ?: throw IllegalArgumentException("timestamp must be set!"))
        var type_str = obj["type"] as? String ?: throw IllegalArgumentException("type must be set!")
        // Only an exact, case-sensitive constant name is accepted. For example, "Text" is rejected
        // with the same message as a missing type.
        type = try {
            MessageType.valueOf(type_str)
        } catch (e: Exception) {
            throw IllegalArgumentException("type must be set!")
        }
        // Only the fields of the chosen type are read. For example, a text record that also
        // carries attachment_ref keeps attachmentRef null, and a text record with no text gets "".
        when (type) {
            MessageType.text -> text = obj["text"] as? String ?: ""
            MessageType.location -> {
                val lat = (obj["lat"] as? Number)?.toDouble()
                val lon = (obj["lon"] as? Number)?.toDouble()
                // The location is set only when both coordinates are numbers; otherwise it stays
                // null.
                if (lat != null && lon != null)
                    location = GeoLocation(lat, lon)
            }
            else -> {
                // This branch covers image, video, voice and sticker.
                attachmentRef = obj["attachment_ref"] as? String
                attachmentThumbRef = obj["attachment_thumb_ref"] as? String
            }
        }
        // An absent duration becomes 0.0 here, whereas the sending constructors leave it null
        // unless they are given one.
        duration = (obj["duration"] as? Number)?.toDouble() ?: 0.0
    }

    /**
     * Builds an outgoing text message stamped with the local clock. A null senderName is stored as
     * "".
     */
    constructor(chatId: String, senderId: String, senderName: String?, receiverId: String, text: String) : this("") {
        this.chatId = chatId
        this.senderId = senderId
        this.senderName = senderName ?: ""
        this.receiverId = receiverId
        this.text = text
        this.type = MessageType.text
        this.timestamp = Date()
    }

    constructor(chatId: String, senderId: String, senderName: String?, receiverId: String, location: GeoLocation) : this("") {
        this.chatId = chatId
        this.senderId = senderId
        this.senderName = senderName ?: ""
        this.receiverId = receiverId
        this.location = location
        this.type = MessageType.location
        this.timestamp = Date()
    }

    /**
     * Duration stays null here, so toHashMap leaves the duration key out.
     */
    constructor(chatId: String, senderId: String, senderName: String?, receiverId: String, attachmentRef: String, attachmentThumbRef: String?, type: MessageType) : this("") {
        this.chatId = chatId
        this.senderId = senderId
        this.senderName = senderName ?: ""
        this.receiverId = receiverId
        this.attachmentRef = attachmentRef
        this.attachmentThumbRef = attachmentThumbRef
        this.type = type
        this.timestamp = Date()
    }

    /**
     * Same as the attachment constructor above, but it also records the duration. A null duration
     * is still left out of the map.
     */
    constructor(chatId: String, senderId: String, senderName: String?, receiverId: String, attachmentRef: String, attachmentThumbRef: String?, type: MessageType, duration: Double?) : this("") {
        this.chatId = chatId
        this.senderId = senderId
        this.senderName = senderName ?: ""
        this.receiverId = receiverId
        this.attachmentRef = attachmentRef
        this.attachmentThumbRef = attachmentThumbRef
        this.type = type
        this.timestamp = Date()
        this.duration = duration
    }

    /**
     * Only the single-argument constructor assigns this, and every other constructor delegates to
     * it.
     */
    val messageId: String
    /**
     * Each multi-argument constructor assigns these lateinit fields. Reading one on an instance
     * built from the id alone throws UninitializedPropertyAccessException.
     */
    lateinit var chatId: String
    lateinit var senderId: String
    var senderName: String? = null
    lateinit var receiverId: String
    var text: String? = null
    var location: GeoLocation? = null
    lateinit var type: MessageType
    lateinit var timestamp: Date
    var attachmentRef: String? = null
    var attachmentThumbRef: String? = null
    var duration: Double? = null

    constructor(messageId: String) {
        this.messageId = messageId
    }

    fun toHashMap(useServerTime: Boolean): HashMap<String, Any?> {
        // Uses the server-side timestamp placeholder when requested, else the local date in epoch
        // milliseconds, as the reader expects
        val timestamp = if(useServerTime) ServerValue.TIMESTAMP else timestamp.time
        // The required keys are always written, and sender_name may be written with a null value.
        // The optional keys below are added only when their field is non-null.
        val map = hashMapOf(
                        "chat_id" to chatId,
                        "sender_id" to senderId,
                        "sender_name" to senderName,
                        "receiver_id" to receiverId,
                        "timestamp" to timestamp,
                        "type" to type.name)
        text?.let {
            map.put("text", it)
        }
        location?.let {
            // The location is split into separate lat and lon keys, which the map constructor
            // joins back into a GeoLocation.
            map.put("lat", it.latitude)
            map.put("lon", it.longitude)
        }
        attachmentRef?.let {
            map.put("attachment_ref", it)
        }
        attachmentThumbRef?.let {
            map.put("attachment_thumb_ref", it)
        }
        duration?.let {
            map.put("duration", it)
        }
        return map
    }

}
