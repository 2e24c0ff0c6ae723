// Stand-in for Google Mobile Ads (play-services-ads, not served): an ad request carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }

    companion object {
        /** Error code an ad load reports when there is no ad to show. */
        const val ERROR_CODE_NO_FILL = 3
    }
}
