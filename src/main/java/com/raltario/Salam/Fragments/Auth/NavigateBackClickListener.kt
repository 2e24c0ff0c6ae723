package com.raltario.Salam.Fragments.Auth

import android.view.View
import androidx.navigation.Navigation.findNavController

internal class NavigateBackClickListener(internal val fragment: PictureEntryFragment, internal val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        // Navigates up only while the fragment is not hidden.
        if (!fragment.isHidden) {
            findNavController(rootView).navigateUp()
        }
    }
}
