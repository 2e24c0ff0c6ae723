package com.raltario.Salam.Fragments.Chat

import android.view.View
import androidx.navigation.Navigation
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.LocationService

/**
 * Every exit path, whether the location was sent or not, ends with the same call on the stored
 * view. When view is null, that call is skipped.
 */
internal class SendLocationListener(private val fragment: LocationAttachmentFragment, private val view: View?) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentUser = AuthService.currentUser
        val currentLocation = LocationService.currentLocation

        // If our chat ID, auth user, and location aren't available, cancel the operation
        if (fragment.chatId == null || currentUser == null || currentLocation == null) {
            view?.let { Navigation.findNavController(it) }?.navigateUp()
            return
        }

        // If the chat can't be found, don't send it
        val chat = ChatService.getChatById(fragment.chatId!!)
                ?: run {
                    view?.let { Navigation.findNavController(it) }?.navigateUp()
                    return
                }

        // Send location to user
        chat.sendLocation(currentLocation.location())
        view?.let { Navigation.findNavController(it) }?.navigateUp()
    }
}
