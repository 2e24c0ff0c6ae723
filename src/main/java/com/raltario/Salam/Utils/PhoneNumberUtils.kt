/*
 * Wraps libphonenumber's PhoneNumberUtil singleton: both parse overloads end in the two-argument
 * one, which builds a PhoneNumberInfo, and getCountryCode maps an ISO region to its dial code.
 */
package com.raltario.Salam.Utils

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.raltario.Salam.Model.PhoneNumberInfo

/**
 * Splits phone numbers with libphonenumber. Numbers that do not parse give null.
 */
object PhoneNumberUtils {

    /**
     * A full number with its leading "+" and dial code, e.g. "+447700900123".
     */
    fun parse(phoneNumber: String): PhoneNumberInfo? {
        return parse(null, phoneNumber)
    }

    fun parse(countryIso: String?, nationalNumber: String): PhoneNumberInfo? {
        val util = PhoneNumberUtil.getInstance()
        return try {
            val number = util.parse(nationalNumber, countryIso?.uppercase())
            // The region comes from the parsed number first; if the number names no region, the
            // caller's ISO code is used as given, and with neither the result is null.
            val iso = util.getRegionCodeForNumber(number) ?: countryIso ?: return null
            PhoneNumberInfo(util.getNationalSignificantNumber(number), iso, number.countryCode.toString())
        } catch (e: NumberParseException) {
            null
        }
    }

    /**
     * The dial code of a country, e.g. 44 for "GB"; null for an unknown ISO code.
     */
    fun getCountryCode(countryIso: String): Int? {
        val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryIso.uppercase())
        return if (code != 0) code else null
    }
}
