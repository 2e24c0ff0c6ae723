/*
 * Tracks whether the realtime database client is connected by listening to .info/connected, and
 * notifies registered listeners whenever the state is set. The listener is attached once, from the
 * object's initializer, and while LicenceActivator.isActivated is false, each connection that is
 * reported sends the client offline again.
 */
package com.alvovia.dropletsdk.Services

import com.alvovia.dropletsdk.LicenceActivator
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

object ConnectionService {
    private val listeners = mutableListOf<ConnectionServiceListener>()

    private var connectionListener: ValueEventListener? = null

    /**
     * Starts as true until the first snapshot arrives.
     */
    var connected = true
        set(value) {
            // Listeners are notified on every assignment, even when the value is unchanged.
            field = value
            for (listener in listeners) {
                listener.connectionStatusChanged()
            }
        }

    init {
        this.setupConnectionListener()
    }

    // -- Listeners

    fun addListener(listener: ConnectionServiceListener) {
        // Check if member exists
        if (this.listeners.indexOf(listener) != -1) {
            return
        }

        this.listeners.add(listener)
    }

    fun removeListener(listener: ConnectionServiceListener) {
        val index = this.listeners.indexOf(listener)
        if (index != -1) {
            this.listeners.removeAt(index)
        }
    }

    internal fun setupConnectionListener() {
        // The guard keeps repeated calls from stacking a second listener.
        if (this.connectionListener != null) {
            return
        }

        val ref = FirebaseDatabase.getInstance().getReference(".info/connected")
        val listener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {}

            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing value is treated as disconnected.
                connected = snapshot.getValue(Boolean::class.java) ?: false

                // Only for installs that are not activated
                if (connected && !LicenceActivator.isActivated) {
                    // Going offline makes .info/connected report false, which then sets connected
                    // to false.
                    FirebaseDatabase.getInstance().goOffline()
                }
            }
        }

        connectionListener = listener
        ref.addValueEventListener(listener)
    }
}
