/*
 * Opens ProfileFragment as a dialog on the parent fragment manager, passing the current chat's id
 * under "chatId", or null if no chat is loaded.
 */
package com.raltario.Salam.Fragments.Chat

import android.view.View
import com.raltario.Salam.Fragments.Profile.ProfileFragment
import androidx.core.os.bundleOf

internal class ProfileClickListener(private val fragment: ChatFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        val args = bundleOf("chatId" to fragment.chat?.chatId)
        val profile = ProfileFragment()
        profile.arguments = args
        profile.show(fragment.parentFragmentManager, "ProfileFragment")
    }
}
