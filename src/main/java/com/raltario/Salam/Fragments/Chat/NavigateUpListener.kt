/*
 * Click handler that navigates up through the constructor's view, ignoring the clicked view.
 */
package com.raltario.Salam.Fragments.Chat

import android.view.View
import androidx.navigation.Navigation

internal class NavigateUpListener(private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        Navigation.findNavController(view).navigateUp()
    }
}
