/*
 * Shows the static launch layout and nothing else; it has no arguments, state or listeners, and
 * onDestroyView only defers to the superclass.
 */
package com.raltario.Salam.Fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltario.Salam.R

class LaunchFragment : Fragment() {
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_launch, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
