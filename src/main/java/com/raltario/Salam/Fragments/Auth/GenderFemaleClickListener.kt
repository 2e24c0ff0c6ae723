/*
 * Records the choice on the fragment only; the user is not changed until continue. A missing view
 * or button is skipped by the safe calls, but selectedGender is still set.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import android.widget.Button
import com.alvovia.dropletsdk.Model.Gender
import com.raltario.Salam.ViewIds

/**
 * Selects female: the female button shows as selected, the male one not.
 */
internal class GenderFemaleClickListener(private val fragment: GenderEntryFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.selectedGender = Gender.female
        fragment.view?.findViewById<Button>(ViewIds.femaleButton)?.isSelected = true
        fragment.view?.findViewById<Button>(ViewIds.maleButton)?.isSelected = false
    }
}
