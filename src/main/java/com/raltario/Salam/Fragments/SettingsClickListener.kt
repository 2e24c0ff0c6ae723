/*
 * Opens the settings navigation graph through the NavController found from the stored view, not
 * the clicked one.
 */
package com.raltario.Salam.Fragments

import android.view.View
import androidx.navigation.Navigation
import com.raltario.Salam.R

class SettingsClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(p0: View?) {
        Navigation.findNavController(view).navigate(R.id.action_global_settings_graph)
    }
}
