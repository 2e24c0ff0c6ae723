/*
 * Collects the user's name during sign-up. The text field is watched by a watcher that holds this
 * fragment, and any existing name from the current user is pre-filled. Focus and the soft keyboard
 * are requested on every resume. Back and continue buttons use listener objects, while a system
 * back press logs the user out.
 */
package com.raltario.Salam.Fragments.Auth

import android.content.Context
import android.os.Bundle
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.R
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.BackPressHandler

class NameEntryFragment : SlideUpFragment(), BackPressHandler {

    /* Lifecycle */

    override fun onBackPressed(): Boolean {
        // The press is logged, then logout is called with null, and true is returned to report the
        // press as handled.
        Log.d("DropletDebug", "Fragment onBackPressed override")
        AuthService.logout(null)
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_name_entry, container, false)

        // Keyboard
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Field
        view.findViewById<EditText>(ViewIds.nameEntryField).addTextChangedListener(textWatcher)

        // Existing Name
        val name = AuthService.currentUser?.name
        // The watcher was attached first, so setText here also goes through it.
        name?.let {
            view.findViewById<EditText>(ViewIds.nameEntryField).setText(it)
            view.findViewById<Button>(ViewIds.continueButton).isEnabled = true
        }

        // Navigation
        view.findViewById<ImageButton>(ViewIds.backButton).setOnClickListener(NameEntryBackClickListener(this))
        view.findViewById<Button>(ViewIds.continueButton).setOnClickListener(NameEntryNextClickListener(this))

        return view
    }

    override fun onResume() {
        super.onResume()
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may still decline
        // to show it.
        requireView().findViewById<EditText>(ViewIds.nameEntryField).requestFocus()
        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(requireView().findViewById(ViewIds.nameEntryField), InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /* State */

    private val textWatcher: TextWatcher = NameEntryTextWatcher(this)
}
