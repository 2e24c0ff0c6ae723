/*
 * Turns off showMe, then navigates up using the captured view's navigation controller rather than
 * the clicked view's.
 */
package com.raltario.Salam.Fragments.Settings

import android.view.View

import androidx.navigation.findNavController
import com.alvovia.dropletsdk.Services.UserSettings

internal class ShowMeOffClickListener (private val view: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        UserSettings.showMe = false

        view.findNavController().navigateUp()
    }

}
