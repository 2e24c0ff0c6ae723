package com.raltario.Salam.Fragments.Settings

import android.view.View
import androidx.navigation.fragment.a_2

class SelectLocationNavigateUpListener(
        private val fragment: SelectLocationFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The lookup through a_2.a runs again on every click, using the held fragment.
        a_2.a(fragment).g()

    }
}
