package com.raltario.Salam.Model

/**
 * A phone number split into its national part, its country's ISO code and its dial code.
 */
class PhoneNumberInfo(val nationalNumber: String, val countryIso: String, val countryCode: String)
