// Stand-in for Firebase Cloud Messaging (firebase-messaging, not served): a received push
// message. Nothing delivers pushes here.
package com.google.firebase.messaging;

public class RemoteMessage {
    private RemoteMessage() {
    }
}
