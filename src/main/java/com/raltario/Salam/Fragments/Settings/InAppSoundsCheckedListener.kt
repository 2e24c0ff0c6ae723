/*
 * Saves the in-app sounds switch to UserSettings, only for changes made by touch.
 */
package com.raltario.Salam.Fragments.Settings

import android.widget.CompoundButton
import com.alvovia.dropletsdk.Services.UserSettings

object InAppSoundsCheckedListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, value: Boolean) {
        // A change set from code leaves the button unpressed, so it is ignored here.
        if (!compoundButton.isPressed) {
            return
        }
        UserSettings.inAppSounds = value
    }
}
