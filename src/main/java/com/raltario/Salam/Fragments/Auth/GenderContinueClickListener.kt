/*
 * Writes raw gender codes, not enum values, onto the current user and then navigates. With no
 * gender selected or no signed-in user, the click does nothing.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.fragment.findNavController
import com.alvovia.dropletsdk.Model.Gender
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.R

/**
 * Stores the selected gender, and the other gender as the interest when none is set yet, then
 * moves on to the picture.
 */
internal class GenderContinueClickListener(private val fragment: GenderEntryFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val gender = fragment.selectedGender ?: return
        val user = AuthService.currentUser ?: return

        user.gender = gender.rawValue
        // An existing interestedIn is kept; only a null one gets a default, for example choosing
        // female stores male (1).
        if (user.interestedIn == null) {
            user.interestedIn = if (gender == Gender.male) Gender.female.rawValue else Gender.male.rawValue
        }
        fragment.findNavController().navigate(R.id.toPictureEntryFragment)
    }
}
