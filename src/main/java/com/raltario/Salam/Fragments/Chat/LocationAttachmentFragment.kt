/*
 * Shows a location on a map in one of two modes chosen from the arguments: with "chatId" it offers
 * sending a location to that chat, and without it, it displays the passed "locationLat" and
 * "locationLon" point. Each fragment lifecycle callback forwards to the map view, and the map
 * arrives asynchronously in onMapReady, which centres it and places one marker.
 */
package com.raltario.Salam.Fragments.Chat

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alvovia.dropletsdk.Services.LocationService
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Utils.MarkerIconFactory

class LocationAttachmentFragment : SlideUpFragment(), OnMapReadyCallback {

    /**
     * Set once in onCreate from the arguments; whether it is null decides the mode and whether the
     * send button shows.
     */
    var chatId: String? = null
        private set
    private var map: GoogleMap? = null
    /**
     * Only set in display mode, and only when both coordinates are present as Doubles.
     */
    private var location: GeoLocation? = null

    override fun onDestroyView() {
        // Each forwarding callback dereferences view with !!, so it relies on being called only
        // while the view exists.
        view!!.findViewById<MapView>(ViewIds.mapView).onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        view!!.findViewById<MapView>(ViewIds.mapView).onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<MapView>(ViewIds.mapView).onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragment = inflater.inflate(R.layout.fragment_location_attachment, container, false)
        // The looked-up bundle is not used; the map view gets the whole saved state.
        savedInstanceState?.getBundle("MapViewBundleKey")
        fragment.findViewById<MapView>(ViewIds.mapView).onCreate(savedInstanceState)
        fragment.findViewById<MapView>(ViewIds.mapView).getMapAsync(this)
        fragment.findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener(NavigateUpListener(fragment))
        // onCreate has already run, so chatId reflects the arguments; the send button is hidden in
        // display mode.
        fragment.findViewById<Button>(ViewIds.locationAttachmentSendButton).visibility = if (chatId == null) View.GONE else View.VISIBLE
        fragment.findViewById<Button>(ViewIds.locationAttachmentSendButton).setOnClickListener(SendLocationListener(this, fragment))
        return fragment
    }

    override fun onStart() {
        super.onStart()
        view!!.findViewById<MapView>(ViewIds.mapView).onStart()
    }

    override fun onStop() {
        view!!.findViewById<MapView>(ViewIds.mapView).onStop()
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chatId = arguments?.getString("chatId", null)
        if (chatId == null) {
            // A missing key or a value of another type yields null, so the location stays unset.
            val lat = arguments?.get("locationLat") as? Double
            val lon = arguments?.get("locationLon") as? Double
            if (lat != null && lon != null) {
                location = GeoLocation(lat, lon)
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view!!.findViewById<MapView>(ViewIds.mapView).onLowMemory()
    }

    override fun onMapReady(p0: GoogleMap?) {
        map = p0
        // Without passed coordinates, as in send mode, this falls back to the device's current
        // location.
        val location = this.location ?: LocationService.currentLocation?.location()
        val context = context
        // If neither location is known or the fragment is detached, the map stays at its default
        // view with no marker.
        if (location != null && context != null) {
            val latLng = LatLng(location.latitude, location.longitude)
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
            map?.clear()
            map?.addMarker(MarkerOptions().position(latLng).icon(MarkerIconFactory.createMarkerIcon(context, R.drawable.ic_currentlocationicon, R.color.lightGreen)))
        }
    }
}
