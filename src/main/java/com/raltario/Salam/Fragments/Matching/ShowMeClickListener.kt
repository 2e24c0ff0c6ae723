/*
 * On click, turns the show-me setting on, resets the user service, and then has the fragment
 * refresh the profile-hidden state of the view stored at construction.
 */
package com.raltario.Salam.Fragments.Matching

import android.view.View
import com.alvovia.dropletsdk.Services.UserService
import com.alvovia.dropletsdk.Services.UserSettings

class ShowMeClickListener(private val fragment : MatchingFragment, private val view : View)
    : View.OnClickListener
{
    override fun onClick(view : View)
    {
        // Change show me setting to true
        UserSettings.showMe = true

        // Reset userService
        UserService.resetService()

        fragment.updateProfileHiddenView(this.view)
    }
}
