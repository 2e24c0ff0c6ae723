/*
 * Only the fragment's selection changes here; continue writes it to the user. A missing view or
 * button is skipped by the safe calls, while selectedGender is set regardless.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import android.widget.Button
import com.alvovia.dropletsdk.Model.Gender
import com.raltario.Salam.ViewIds

/**
 * Selects male: the male button shows as selected, the female one not.
 */
internal class GenderMaleClickListener(private val fragment: GenderEntryFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.selectedGender = Gender.male
        fragment.view?.findViewById<Button>(ViewIds.maleButton)?.isSelected = true
        fragment.view?.findViewById<Button>(ViewIds.femaleButton)?.isSelected = false
    }
}
