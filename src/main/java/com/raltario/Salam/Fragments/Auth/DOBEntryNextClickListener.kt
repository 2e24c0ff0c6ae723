/*
 * Reads the date picker into a calendar and checks it against the minimum age. It then either
 * stores the date on the current user and navigates, or shows an alert and stays on this screen.
 * Nothing happens without a signed-in user or an attached view.
 */
package com.raltario.Salam.Fragments.Auth

import android.view.View
import android.widget.DatePicker
import androidx.navigation.fragment.findNavController
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.AppConfig
import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import java.util.Calendar

/**
 * Stores the picked date as the birthdate and moves on to gender. A user younger than
 * AppConfig.minAge gets an alert instead; its answer comes back to the fragment with its request
 * code, which deletes the account.
 */
internal class DOBEntryNextClickListener(private val fragment: DOBEntryFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val user = AuthService.currentUser ?: return
        val picker = fragment.view?.findViewById<DatePicker>(ViewIds.dobDatePicker) ?: return

        val calendar = Calendar.getInstance()
        // clear zeroes every field, including the time of day, so the stored birthdate is midnight
        // of the picked day rather than carrying the current time.
        calendar.clear()
        // DatePicker months are zero-based like Calendar's, so picker.month passes straight
        // through with no adjustment.
        calendar.set(picker.year, picker.month, picker.dayOfMonth)

        // Younger than minAge: born after this day minAge years ago. Only a date that passes is stored.
        if (calendar.after(Calendar.getInstance().apply { add(Calendar.YEAR, -AppConfig.minAge) })) {
            val alert = AlertDialogFragment.newInstance(
                fragment.getString(R.string.DOB_ENTRY_AGE_ALERT_TITLE),
                fragment.getString(R.string.DOB_ENTRY_AGE_ALERT_MESSAGE, AppConfig.minAge),
                fragment.getString(R.string.DOB_ENTRY_AGE_ALERT_BUTTON),
                null, null)
            alert.setTargetFragment(fragment, fragment.getRequestCode())
            alert.show(fragment.parentFragmentManager, "AgeAlertDialogFragment")
            // Returning here leaves the birthdate unset and keeps the user on this step until the
            // alert's answer is handled.
            return
        }

        user.birthdate = calendar.time
        fragment.findNavController().navigate(R.id.toGenderEntryFragment)
    }
}
