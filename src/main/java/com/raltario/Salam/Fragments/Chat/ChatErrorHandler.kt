/*
 * On any chat error, leaves the chat screen by navigating up, unless the fragment has no view.
 */
package com.raltario.Salam.Fragments.Chat

import androidx.navigation.findNavController

internal class ChatErrorHandler(private val fragment: ChatFragment) : (Error) -> Unit {

    override fun invoke(p1: Error) {
        fragment.view?.findNavController()?.navigateUp()
    }
}
