/*
 * Click handler that triggers the back press of the fragment's activity, if it is attached.
 */
package com.raltario.Salam.Fragments.Settings

import android.view.View

internal class BackClickListener (private val fragment: CustomFilterDataFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
    }

}
