/*
 * Navigates to the global settings graph through the stored view's nav controller; the clicked
 * view is ignored.
 */
package com.raltario.Salam.Fragments.Matching

import android.view.View
import androidx.navigation.findNavController
import com.raltario.Salam.R

class SettingsNavClickListener(private val view : View) : View.OnClickListener
{
    override fun onClick(view : View)
    {
        this.view.findNavController().navigate(R.id.action_global_settings_graph)
    }
}
