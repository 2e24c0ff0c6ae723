/*
 * A text view whose label always follows selectedCountryInfo, because every assignment goes
 * through the private setter that rewrites the text. setCountryFromBundle and setCountry both
 * resolve the dial code through countryInfoFor, which asks PhoneNumberUtils.getCountryCode and
 * falls back to US +1 when the country is unknown.
 */
package com.raltario.Salam.UI

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.raltario.Salam.Utils.PhoneNumberUtils
import java.util.Locale

/**
 * Shows the country whose dial code goes in front of the entered phone number, e.g. "US +1". It
 * starts with the device's country.
 */
class CountryListSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    class CountryInfo(val locale: Locale, val dialCode: Int)

    var selectedCountryInfo: CountryInfo = countryInfoFor(Locale.getDefault())
        private set(value) {
            field = value
            text = "${value.locale.country} +${value.dialCode}"
        }

    init {
        // A property initializer writes the backing field without running the custom setter, so
        // this self-assignment is what first puts the device's country into the text.
        selectedCountryInfo = selectedCountryInfo
    }

    /**
     * Takes the country from "extra_country_iso" or from a full "extra_phone_number"; without
     * either, the device's country stays.
     */
    fun setCountryFromBundle(params: Bundle?) {
        val iso = params?.getString("extra_country_iso")
            ?: params?.getString("extra_phone_number")?.let { PhoneNumberUtils.parse(it)?.countryIso }
            ?: return
        selectedCountryInfo = countryInfoFor(Locale("", iso))
    }

    fun setCountry(locale: Locale, nationalNumber: String) {
        selectedCountryInfo = countryInfoFor(locale)
    }

    private fun countryInfoFor(locale: Locale): CountryInfo {
        val dialCode = PhoneNumberUtils.getCountryCode(locale.country)
        // A null dial code, e.g. for a locale with an empty country, gives US +1 instead, so the
        // label never shows a missing code.
        return if (dialCode != null) CountryInfo(locale, dialCode) else CountryInfo(Locale("", "US"), 1)
    }
}
