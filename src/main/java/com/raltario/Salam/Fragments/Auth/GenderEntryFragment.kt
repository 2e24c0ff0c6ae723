/*
 * Builds the gender step of sign-up: the back, male, female and continue buttons get listener
 * objects that receive this fragment. If the current user already has a gender that Gender.from
 * recognises, the matching button is pre-selected and continue is enabled. The selectedGender
 * setter enables continue whenever it gets a non-null value, and nothing here disables it again.
 */
package com.raltario.Salam.Fragments.Auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import com.alvovia.dropletsdk.Model.Gender
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.R
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.ViewIds

class GenderEntryFragment : SlideUpFragment() {

    /* Lifecycle */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gender_entry, container, false)

        // Navigation
        view.findViewById<ImageButton>(ViewIds.backButton).setOnClickListener(GenderEntryBackClickListener(this))

        // Gender Selection
        view.findViewById<Button>(ViewIds.maleButton).setOnClickListener(GenderMaleClickListener(this))
        view.findViewById<Button>(ViewIds.femaleButton).setOnClickListener(GenderFemaleClickListener(this))

        // Existing Gender
        val gender = AuthService.currentUser?.gender
        // A missing gender, or one Gender.from cannot map, leaves both buttons unselected and
        // continue in its layout default state.
        gender?.let {
            Gender.from(it)?.let {
                view.findViewById<Button>(ViewIds.maleButton).isSelected = it == Gender.male
                view.findViewById<Button>(ViewIds.femaleButton).isSelected = it == Gender.female
                selectedGender = it
                view.findViewById<Button>(ViewIds.continueButton).isEnabled = true
            }
        }

        // Next
        view.findViewById<Button>(ViewIds.continueButton).setOnClickListener(GenderContinueClickListener(this))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /* Properties */

    var selectedGender: Gender? = null
        set(value) {
            // Enable Continue Button
            if (value != null) {
                // Assigning null skips this branch, so an already enabled continue button stays
                // enabled.
                view?.findViewById<Button>(ViewIds.continueButton)?.isEnabled = true
            }

            // Update Status
            field = value
        }
}
