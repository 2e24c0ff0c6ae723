/*
 * Shows a slide-up screen for choosing a gender, with a tick marking the current user's saved
 * choice. After inflation, onViewCreated wires the toolbar back action and the two choice buttons
 * to listener objects that receive this fragment, then draws the ticks. updateGenderTicks is
 * public and rereads the current user each time it is called, so it shows whatever gender is
 * stored at that moment.
 */
package com.raltario.Salam.Fragments.Profile

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.alvovia.dropletsdk.Model.Gender
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

class GenderSelectFragment : SlideUpFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gender_select, container, false)
    }

    /**
     * Any value other than male or female hides both ticks; calling this before the view exists or
     * after it is destroyed throws because of the view!! calls.
     */
    fun updateGenderTicks() {
        val user = AuthService.currentUser
        val selectedGender = Gender.from(user?.gender)
        view!!.findViewById<ImageView>(ViewIds.maleButtonTick).visibility =
            if (selectedGender == Gender.male) View.VISIBLE else View.GONE
        view!!.findViewById<ImageView>(ViewIds.femaleButtonTick).visibility =
            if (selectedGender == Gender.female) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener(GenderSelectNavigateUpListener(this))
        view.findViewById<Button>(ViewIds.maleButton).setOnClickListener(SelectMaleClickListener(this))
        view.findViewById<Button>(ViewIds.femaleButton).setOnClickListener(SelectFemaleClickListener(this))

        updateGenderTicks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
