/*
 * Date-of-birth screen whose picker is preset from the current user's stored birthdate; continue
 * and back are handled by separate listener classes. When a selection or reselection carries this
 * fragment's request code, it calls AuthService.deleteAccount with null and returns to
 * loginFragment.
 */
package com.raltario.Salam.Fragments.Auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import androidx.navigation.fragment.findNavController
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.Fragments.ItemSelectionListener
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import java.util.Calendar

class DOBEntryFragment : SlideUpFragment(), ItemSelectionListener {
    private val requestCode = 23049

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dobentry, container, false)
        val btn = view.findViewById<Button>(ViewIds.continueButton)
        btn.isEnabled = true

        val birthdate = AuthService.currentUser?.birthdate
        if (birthdate != null) {
            val calendar = Calendar.getInstance()
            calendar.time = birthdate
            // Calendar.MONTH is zero-based, which matches what DatePicker.updateDate expects, so
            // no adjustment is needed.
            view.findViewById<DatePicker>(ViewIds.dobDatePicker).updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        }
        view.findViewById<ImageButton>(ViewIds.backButton).setOnClickListener(DobBackClickListener(this))
        view.findViewById<Button>(ViewIds.continueButton).setOnClickListener(DOBEntryNextClickListener(this))
        return view
    }

    /**
     * Only position 23049, the request code, triggers this; any other position is ignored. Popping
     * with inclusive false leaves loginFragment on top.
     */
    override fun onItemSelected(position: Int) {
        if (position == getRequestCode()) {
            AuthService.deleteAccount(null)
            findNavController().popBackStack(R.id.loginFragment, false)
        }
    }

    /**
     * Same handling as onItemSelected, so a repeated selection has the same effect.
     */
    override fun onItemReselected(position: Int) {
        if (position == getRequestCode()) {
            AuthService.deleteAccount(null)
            findNavController().popBackStack(R.id.loginFragment, false)
        }
    }

    fun getRequestCode(): Int {
        return requestCode
    }
}
