/*
 * A click listener that holds nothing but its fragment, so every tap leads to the same
 * launchPlacePicker call.
 */
package com.raltario.Salam.Fragments.Settings

import android.view.View

/**
 * Reopens the owning fragment's place picker on every tap.
 */
internal class PlaceSearchClickListener(private val fragment: AddLocationFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
        fragment.launchPlacePicker()
    }
}
