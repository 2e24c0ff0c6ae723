/*
 * Saves the show me switch to UserSettings, only when the user changes it by touch, ignoring
 * changes set from code.
 */
package com.raltario.Salam.Fragments.Settings

import android.widget.CompoundButton
import com.alvovia.dropletsdk.Services.UserSettings

object ShowMeCheckedListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, value: Boolean) {
        if (!compoundButton.isPressed) {
            return
        }
        UserSettings.showMe = value
    }
}
