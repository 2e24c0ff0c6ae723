/*
 * On any tap, asks the navigation controller that owns the held view to navigate up.
 */
package com.raltario.Salam.Fragments

import android.view.View
import androidx.navigation.Navigation

internal class NavigateUpListener(private val view: View) : View.OnClickListener {
  override fun onClick(v: View?) {
    Navigation.findNavController(view).navigateUp()
  }
}
