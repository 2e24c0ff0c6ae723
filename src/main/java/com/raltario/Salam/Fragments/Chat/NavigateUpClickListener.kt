/*
 * Navigates up through the controller of the stored view rather than the clicked one; a null view
 * does nothing.
 */
package com.raltario.Salam.Fragments.Chat

import android.view.View
import androidx.navigation.Navigation

class NavigateUpClickListener(private val view: View?): View.OnClickListener {
    override fun onClick(clickedView: View?) {
        view?.let { Navigation.findNavController(it) }?.navigateUp()
    }
}
