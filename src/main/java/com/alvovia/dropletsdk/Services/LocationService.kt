/*
 * Fetches one high-accuracy device fix, labels it with a geocoded place name, and publishes it to
 * registered listeners and to Firebase geo nodes. requestLocation checks the permission and the
 * location settings, then requests updates. Its callback stops updates after the first usable fix,
 * sets the user's GeoLocation and hands off to getCurrentLocationName. That method geocodes in the
 * background and calls notifyLocationChanged on the main thread. currentLocation is the shared
 * state that searchLocation and updateUserGeoNodes read.
 */
package com.alvovia.dropletsdk.Services

import android.Manifest
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import androidx.core.content.ContextCompat
import com.alvovia.dropletsdk.DropletBaseApp
import com.alvovia.dropletsdk.Model.Gender
import com.alvovia.dropletsdk.Model.LabelledLocation
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.FirebaseDatabase
import java.io.IOException
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Process-wide singleton; the first access runs init, which reads
 * ConnectionService.connected.
 */
object LocationService {
    /**
     * Null until the first fix has been geocoded and labelled; it is written from the background
     * geocoding thread.
     */
    var currentLocation:LabelledLocation? = null
    /**
     * Notified in registration order; addListener keeps the entries unique.
     */
    var listeners: MutableList<LocationServiceListener> = mutableListOf()

    /**
     * Request codes are exposed read-only through the getters below, so callers can match them in
     * permission and settings-resolution results.
     */
    private val requestLocationPermissionCode = 9839
    val REQUEST_LOCATION_PERMISSION:Int get() { return requestLocationPermissionCode }
    private val requestCheckLocationSettingsCode = 6938
    val REQUEST_CHECK_LOCATION_SETTINGS:Int get() { return requestCheckLocationSettingsCode }

    /**
     * Reading connected forces ConnectionService to initialise whenever this object is first
     * accessed.
     */
    init {
        ConnectionService.connected
    }

    /**
     * Geocoder lookups block, so they run on a background thread; listeners are then notified on
     * the main thread.
     */
    private fun getCurrentLocationName(location: Location) {
        val geocoder = Geocoder(DropletBaseApp.getAppContext(), Locale.getDefault())
        val lat = location.latitude
        val lng = location.longitude
        doAsync {
            var addresses: List<Address> = emptyList()
            try {
                // Asks for at most one address. On an I/O or argument error the list stays empty,
                // and getClosestAddress then yields an empty label.
                addresses = geocoder.getFromLocation(lat, lng, 1)
            } catch (ioException: IOException) {
                // Catch network or other I/O problems.
            } catch (illegalArgumentException: IllegalArgumentException) {
                // Catch invalid latitude or longitude values.
            }
            val address = getClosestAddress(addresses)
            // Assigned before the UI-thread notification, so listeners see the new value.
            currentLocation = LabelledLocation(address, lat, lng)
            uiThread { notifyLocationChanged() }
        }
    }

    fun addListener(listener: LocationServiceListener) {
        // indexOf compares with equals, so a listener that is already present is not added twice.
        val existingIndex = listeners.indexOf(listener)
        if (existingIndex == -1) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: LocationServiceListener) {
        val existingIndex = listeners.indexOf(listener)
        if (existingIndex != -1) {
            listeners.removeAt(existingIndex)
        }
    }

    fun requestLocation() {
        // Without fine location permission no request is made; every listener is told, and the
        // method returns.
        val permissionResult = ContextCompat.checkSelfPermission(DropletBaseApp.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            for (listener in listeners) {
                listener.needLocationPermission()
            }
            return
        }

        val fusedClient = FusedLocationProviderClient(DropletBaseApp.getAppContext())
        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // Null results, or results without a fix, are ignored, and updates keep running
                // until a fix arrives.
                val result = locationResult ?: return
                val location = result.lastLocation ?: return

                // Removing the callback here makes this a one-shot request: only the first usable
                // fix is processed.
                fusedClient.removeLocationUpdates(this)

                val currentUser = AuthService.currentUser
                // The raw fix is stored at once; notifyLocationChanged sets it again from
                // currentLocation after geocoding.
                currentUser?.location = GeoLocation(location.latitude, location.longitude)

                getCurrentLocationName(location)
            }
        }

        val locationRequest = LocationRequest()
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest.setInterval(1000)
        locationRequest.setFastestInterval(5000)

        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)

        val settingsClient = LocationServices.getSettingsClient(DropletBaseApp.getAppContext())
        // Updates are requested only once the device settings satisfy the request; otherwise the
        // failure listener below reports it.
        val task = settingsClient.checkLocationSettings(builder.build())
        task.addOnSuccessListener(
            OnSuccessListener<LocationSettingsResponse> {
                fusedClient.requestLocationUpdates(locationRequest, locationCallback, null)
            }
        )
        // Every listener receives the failure; ResolvableApiExceptions go to needLocationRequest.
        task.addOnFailureListener(OnFailureListener { exception ->
            for (listener in listeners) {
                if (exception is ResolvableApiException) {
                    listener.needLocationRequest(exception)
                } else {
                    listener.locationFetchFailed(Error(exception.message))
                }
            }
        })
    }

    internal fun resetUserGeoNodes() {
        // Deletes the user's entry under all four geo/<own>_<searched> nodes (m_m, m_f, f_m, f_f),
        // so no combination from an earlier gender setting remains.
        val currentUser = AuthService.currentUser ?: return
        val mfComb = listOf("m", "f")
        for (interestedGenderItem in mfComb) {
            for (genderItem in mfComb) {
                val dbPath = "geo/${interestedGenderItem}_$genderItem/${currentUser.uid}"
                val dbRef = FirebaseDatabase.getInstance().getReference(dbPath)
                dbRef.removeValue()
            }
        }
    }

    fun searchLocation():LabelledLocation? {
        // An activeLocation of -1, or an index outside UserSettings.locations, falls back to the
        // device's currentLocation, which may itself be null.
        val activeLocation = UserSettings.activeLocation
        if (activeLocation != -1) {
            val selectedLocation = UserSettings.locations.getOrNull(activeLocation)
            if (selectedLocation != null) {
                return selectedLocation
            }
        }
        return currentLocation
    }

    internal fun updateUserGeoNodes() {
        val currentUser = AuthService.currentUser ?: return
        val currentLocation = currentLocation ?: return
        // Nothing is written if the user or the location is missing, or if either gender value
        // cannot be mapped by Gender.from.
        val userGender = Gender.from(currentUser.gender) ?: return
        val interestedGender = Gender.from(currentUser.interestedIn) ?: return

        // Clearing all four nodes first means only the combinations written below are meant to
        // remain.
        resetUserGeoNodes()

        // Any gender other than male is encoded as f.
        val genderCode = {
            gender:Gender -> if (gender == Gender.male) "m" else "f"
        }
        // Nodes are keyed by the user's own gender and the searched gender
        fun setUserWithLocation(searchGender:Gender) {
            // For example, a male user searching for females is written under geo/m_f.
            val geofire = GeoFire(FirebaseDatabase.getInstance().getReference("geo/${genderCode(userGender)}_${genderCode(searchGender)}"))
            geofire.setLocation(currentUser.uid, currentLocation.location()) { _, _ -> }
        }

        // When interestedGender contains both genders, the user is written to two nodes; a female
        // user would go to geo/f_m and geo/f_f.
        if (interestedGender.contains(Gender.male)) {
            setUserWithLocation(Gender.male)
        }
        if (interestedGender.contains(Gender.female)) {
            setUserWithLocation(Gender.female)
        }
    }

    private fun getClosestAddress(locations:List<Address>): String {
        // The first non-empty country name among the results is appended to whichever place name
        // is found.
        var country = ""
        for (loc in locations) {
            if (!loc.countryName.isNullOrEmpty()) {
                country = loc.countryName
                break
            }
        }

        // Prefers locality, then adminArea, then subLocality, each taken from the first address
        // that has it. For example, locality Leeds with country United Kingdom gives "Leeds,
        // United Kingdom".
        for (loc in locations) {
            if (!loc.locality.isNullOrEmpty()) {
                return loc.locality + ", " + country
            }
        }
        for (loc in locations) {
            if (!loc.adminArea.isNullOrEmpty()) {
                return loc.adminArea + ", " + country
            }
        }
        for (loc in locations) {
            if (!loc.subLocality.isNullOrEmpty()) {
                return loc.subLocality + ", " + country
            }
        }
        // With no place name this is just the country, or empty when nothing was found.
        return country
    }

    internal fun notifyLocationChanged() {
        // Geo nodes are written only when showMe is set; otherwise they are left unchanged.
        if (UserSettings.showMe) updateUserGeoNodes()
        AuthService.currentUser?.location = currentLocation?.location()
        // Iterating a copy lets a listener remove itself during notification without a concurrent
        // modification error.
        for (listener in listeners.toList()) { // UserService removes itself when told
            listener.locationDidChange()
        }
    }
}
