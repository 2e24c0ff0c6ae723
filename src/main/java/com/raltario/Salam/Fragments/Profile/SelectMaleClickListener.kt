/*
 * On click, stores the male gender raw value on the current user, calls UserService.resetUsers and
 * then refreshes the fragment's gender ticks so they show the new choice.
 */
package com.raltario.Salam.Fragments.Profile

import android.view.View
import com.alvovia.dropletsdk.Model.Gender
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.UserService

internal class SelectMaleClickListener(private val fragment: GenderSelectFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        AuthService.currentUser?.gender = Gender.male.rawValue
        UserService.resetUsers()
        fragment.updateGenderTicks()
    }
}
