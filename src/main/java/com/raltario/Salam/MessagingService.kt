/*
 * Firebase Cloud Messaging service whose two overrides only call the base class, so received and
 * deleted messages get the default handling.
 */
package com.raltario.Salam

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService: FirebaseMessagingService() {

    override fun onMessageReceived(p0: RemoteMessage?) {
        super.onMessageReceived(p0)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }
}
