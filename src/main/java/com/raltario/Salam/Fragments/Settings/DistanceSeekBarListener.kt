/*
 * Shows the seek bar's distance in a label while it moves, and saves it to UserSettings only when
 * the drag ends, then marks the fragment's users as changed.
 */
package com.raltario.Salam.Fragments.Settings

import android.widget.SeekBar
import android.widget.TextView
import com.alvovia.dropletsdk.Services.UserSettings
import com.raltario.Salam.Utils.DistanceFormatter
import com.raltario.Salam.ViewIds

class DistanceSeekBarListener(private val fragment: SettingsFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val distanceLabel = fragment.requireView().findViewById<TextView>(ViewIds.distanceLabel)
        // Progress is scaled by 1000 before formatting, so progress 5 is formatted from 5000.0.
        distanceLabel.text = DistanceFormatter.formatDistanceRounded(progress * 1000.0f)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar != null) {
            // The raw progress is stored, not the scaled value used for the label.
            UserSettings.maxDistance = seekBar.progress
            fragment.setUsersChanged(true)
        }
    }
}
