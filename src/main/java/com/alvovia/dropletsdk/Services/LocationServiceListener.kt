/*
 * Callbacks from LocationService. Every method has an empty default body, so implementers override
 * only the events they handle.
 */
package com.alvovia.dropletsdk.Services

import com.google.android.gms.common.api.ResolvableApiException

interface LocationServiceListener {
    fun needLocationPermission() {}
    fun needLocationRequest(exception: ResolvableApiException) {}
    fun locationFetchFailed(error: Error) {}
    fun locationDidChange() {}
    fun locationAuthorizationChanged() {}
}
