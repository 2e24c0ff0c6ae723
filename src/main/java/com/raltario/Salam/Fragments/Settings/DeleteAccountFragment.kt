/*
 * Inflates the delete-account screen and wires its two buttons. The hide-account button gets a new
 * ShowMeOffClickListener built from the root view. The delete button uses the shared
 * DeleteAccountClickListener object.
 */
package com.raltario.Salam.Fragments.Settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.SlideUpFragment

class DeleteAccountFragment : SlideUpFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_delete_account, container, false)

        view.findViewById<Button>(ViewIds.hideAccountButton)
                .setOnClickListener(ShowMeOffClickListener(view))

        view.findViewById<Button>(ViewIds.deleteAccountButton)
                .setOnClickListener(DeleteAccountClickListener)

        return view
    }
}
