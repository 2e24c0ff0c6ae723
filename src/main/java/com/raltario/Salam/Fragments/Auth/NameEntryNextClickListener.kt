/*
 * Reads the name field, trims surrounding whitespace and navigates. A missing view or field stops
 * the click, but a missing user still navigates without storing the name.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import android.widget.EditText
import androidx.navigation.fragment.findNavController
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

/**
 * Stores the trimmed name on the current user, then moves on to the date of birth.
 */
internal class NameEntryNextClickListener(private val fragment: NameEntryFragment) : View.OnClickListener {
    /**
     * An empty field still yields an empty string, not a return, so only a missing view or field
     * aborts.
     */
    override fun onClick(v: View?) {
        val name = fragment.view?.findViewById<EditText>(ViewIds.nameEntryField)?.text?.toString()?.trim() ?: return
        AuthService.currentUser?.name = name
        fragment.findNavController().navigate(R.id.toDOBEntryFragment)
    }
}
