/*
 * Takes the chat screen one step back in the navigation graph when clicked.
 */
package com.raltario.Salam.Fragments.Chat

import android.view.View
import androidx.navigation.fragment.findNavController

internal class BackClickListener(val fragment: ChatFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.findNavController().navigateUp()
    }
}
