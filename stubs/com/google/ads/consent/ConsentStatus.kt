// Stand-in for Google's consent library (com.google.ads.consent, not served): the user's ad consent.
package com.google.ads.consent

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
