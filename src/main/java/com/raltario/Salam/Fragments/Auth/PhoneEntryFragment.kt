/*
 * Collects a phone number for sign-in. Inflation attaches the back, text-change and continue
 * listeners, and onViewCreated then sets the country spinner from the extra_params argument
 * bundle. Continue builds an international number and runs PhoneLoginAction in the background
 * while progress is shown. AuthService reports back through receivedPhoneVerificationResult, which
 * hops to the UI thread. Fragment arguments must be set, because setup dereferences them with !!.
 */
package com.raltario.Salam.Fragments.Auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.PhoneVerificationHandler
import com.google.firebase.auth.PhoneAuthCredential
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Model.PhoneNumberInfo
import com.raltario.Salam.R
import com.raltario.Salam.UI.CountryListSpinner
import com.raltario.Salam.Utils.PhoneNumberUtils
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.BackPressHandler
import org.jetbrains.anko.doAsync
import java.util.Locale

/**
 * Phone-number step of sign-in. From resume until its view is destroyed it is the AuthService phone
 * verification handler, and it passes successful results to LaunchActivity.
 */
class PhoneEntryFragment: SlideUpFragment(), BackPressHandler, PhoneVerificationHandler {

    /**
     * One watcher is created with the fragment and attached to the phone field each time the view
     * is inflated.
     */
    private val phoneTextWatcher = PhoneTextWatcher(this)

    /**
     * Last submitted number in "+<dial code><field text>" form. It is null until submitPhoneNumber
     * runs, and only this class can set it.
     */
    var phoneNumber: String? = null
        private set

    /**
     * Throws if the fragment has no arguments. The extra_params bundle itself may be absent, and
     * then nothing is prefilled.
     */
    private fun prefillFromArguments() {
        val arguments = this.arguments!!
        val extraParams = arguments.getBundle("extra_params");

        val phoneNumber: String?
        val countryIso: String?
        val nationalNumber: String?

        if (extraParams != null) {
            phoneNumber = extraParams.getString("extra_phone_number");
            countryIso = extraParams.getString("extra_country_iso");
            nationalNumber = extraParams.getString("extra_national_number");
        } else {
            phoneNumber = null
            countryIso = null
            nationalNumber = null
        }


        // Precedence: a full number wins, then ISO plus national number, then ISO alone. The
        // ISO-only case gives an empty national number and that country's dial code as a string.
        // For example, an empty extra_phone_number with both ISO and national number set uses
        // parse(countryIso, nationalNumber).
        val phoneInfo: PhoneNumberInfo? =
                if (!phoneNumber.isNullOrEmpty()) {
                    PhoneNumberUtils.parse(phoneNumber)
                } else if (!countryIso.isNullOrEmpty() && !nationalNumber.isNullOrEmpty()) {
                    PhoneNumberUtils.parse(countryIso, nationalNumber)
                } else if (!countryIso.isNullOrEmpty()) {
                    PhoneNumberInfo(
                            "",
                            countryIso,
                            PhoneNumberUtils.getCountryCode(countryIso).toString()
                    )
                } else {
                    null
                }

        // When nothing usable was passed, the spinner keeps the country it took from the bundle.
        if (phoneInfo != null) {
            applyCountryInfo(phoneInfo)
        }
    }

    /**
     * Order matters: the spinner first takes its country from the bundle, then
     * prefillFromArguments may override it. Finally its click listener is replaced by
     * NoOpClickListener.
     */
    private fun setupCountrySpinner() {
        val arguments = this.arguments!!
        val extraParams = arguments.getBundle("extra_params");
        requireView().findViewById<CountryListSpinner>(ViewIds.countryCodeButton)
                .setCountryFromBundle(extraParams)

        prefillFromArguments()

        requireView().findViewById<CountryListSpinner>(ViewIds.countryCodeButton)
                .setOnClickListener(NoOpClickListener)
    }

    /**
     * Hides the keyboard and clears verification data if the host is LaunchActivity. Returning
     * false leaves the back press unconsumed, so normal back handling still runs.
     */
    override fun onBackPressed(): Boolean {
        val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(requireView().findViewById<EditText>(ViewIds.phoneEntryField).windowToken, 0)
        (activity as? LaunchActivity)?.clearVerificationData()
        return false
    }

    override fun onStart() {
        super.onStart()

        // Resize the layout when the keyboard is shown
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_phone_entry, container, false)

        view.findViewById<ImageButton>(ViewIds.backButton).setOnClickListener(BackNavigationListener(this))

        view.findViewById<EditText>(ViewIds.phoneEntryField).apply {
            addTextChangedListener(phoneTextWatcher)
        }

        view.findViewById<Button>(ViewIds.continueButton).setOnClickListener(PhoneSubmitListener(this))

        return view
    }

    override fun onResume() {
        super.onResume()

        // Registered on every resume so that AuthService results reach this screen; onDestroyView
        // removes it only if it is still the registered handler.
        AuthService.phoneVerificationHandler = this

        // The field is focused first, then the keyboard is shown implicitly so typing can start at
        // once.
        requireView().findViewById<EditText>(ViewIds.phoneEntryField).requestFocus()
        val inputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(requireView().findViewById<EditText>(ViewIds.phoneEntryField), InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Needs the view to exist. For example, dial code 44 and field text 7700900123 give
     * phoneNumber "+447700900123"; the text is inserted as typed.
     */
    fun submitPhoneNumber() {
        val countryCodeButton = requireView().findViewById<CountryListSpinner>(ViewIds.countryCodeButton)
        val countryCode = countryCodeButton.selectedCountryInfo.dialCode
        phoneNumber = "+$countryCode${requireView().findViewById<EditText>(ViewIds.phoneEntryField).text}"

        // The keyboard is hidden and focus cleared before the request starts.
        val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(requireView().findViewById<EditText>(ViewIds.phoneEntryField).windowToken, 0)
        requireView().findViewById<EditText>(ViewIds.phoneEntryField).clearFocus()

        // Progress is shown and continue disabled while PhoneLoginAction runs on an Anko
        // background thread, so this button cannot submit again meanwhile.
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.continueButton).isEnabled = false
        doAsync(task = PhoneLoginAction(this))
    }

    /**
     * May be called off the main thread, so all view and activity work is posted to the UI thread,
     * where VerificationResultRunnable applies the result.
     */
    override fun receivedPhoneVerificationResult(credential: PhoneAuthCredential?, verificationId: String?, error: Error?) {
        (activity)?.runOnUiThread(VerificationResultRunnable(this, credential, verificationId, error))
    }

    /**
     * Spinner setup uses requireView(), so it runs here, once the fragment has its view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupCountrySpinner()
    }

    /**
     * A Locale with an empty language and the ISO as region identifies the country; the spinner
     * also receives the national number.
     */
    private fun applyCountryInfo(info: PhoneNumberInfo) {
        val locale = Locale("", info.countryIso)
        requireView().findViewById<CountryListSpinner>(ViewIds.countryCodeButton).setCountry(locale, info.nationalNumber)
    }

    override fun onDestroyView() {
        // A later screen may have taken the handler over already; only this one is cleared.
        if (AuthService.phoneVerificationHandler == this) AuthService.phoneVerificationHandler = null
        super.onDestroyView()
    }
}
