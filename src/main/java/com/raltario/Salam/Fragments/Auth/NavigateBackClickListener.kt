package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.Navigation.findNavController

internal class NavigateBackClickListener(internal val fragment: PictureEntryFragment, internal val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        // Navigates up only while N() on the fragment returns false.
        if (!fragment.N()) {
            findNavController(rootView).navigateUp()
        }
    }
}
