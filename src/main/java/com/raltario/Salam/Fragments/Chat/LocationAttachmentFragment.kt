package com.raltario.Salam.Fragments.Chat

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alvovia.dropletsdk.Services.LocationService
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

/**
 * MapView needs the host's lifecycle events forwarded to it. The overrides below do that, some
 * before super and some after. Each one requires the view to exist.
 */
class LocationAttachmentFragment : SlideUpFragment(), OnMapReadyCallback {

    /**
     * A null chatId means the fragment shows a given location and hides the send button. Otherwise
     * it offers the current location for sending in that chat.
     */
    var chatId: String? = null
        private set
    private var map: GoogleMap? = null
    private var location: c.b.a.g? = null

    override fun W() {
        view!!.findViewById<MapView>(ViewIds.mapView).a()
        super.W()
    }

    override fun Y() {
        view!!.findViewById<MapView>(ViewIds.mapView).c()
        super.Y()
    }

    override fun Z() {
        super.Z()
        view!!.findViewById<MapView>(ViewIds.mapView).d()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragment = inflater.inflate(R.layout.fragment_location_attachment, container, false)
        // The looked-up bundle is not used; the map view gets the whole saved state.
        savedInstanceState?.getBundle("MapViewBundleKey")
        fragment.findViewById<MapView>(ViewIds.mapView).a(savedInstanceState)
        fragment.findViewById<MapView>(ViewIds.mapView).getMapAsync(this)
        fragment.findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener(NavigateUpListener(fragment))
        // Relies on chatId already being set when the view is built.
        fragment.findViewById<Button>(ViewIds.locationAttachmentSendButton).visibility = if (chatId == null) View.GONE else View.VISIBLE
        fragment.findViewById<Button>(ViewIds.locationAttachmentSendButton).setOnClickListener(SendLocationListener(this, fragment))
        return fragment
    }

    override fun aa() {
        super.aa()
        view!!.findViewById<MapView>(ViewIds.mapView).e()
    }

    override fun ba() {
        view!!.findViewById<MapView>(ViewIds.mapView).f()
        super.ba()
    }

    override fun c(savedInstanceState: Bundle?) {
        super.c(savedInstanceState)
        // The coordinates are read only when there is no chatId. In a chat, location stays null,
        // and onMapReady falls back to the device's current location.
        chatId = arguments?.getString("chatId", null)
        if (chatId == null) {
            val lat = arguments?.getDouble("locationLat")
            val lon = arguments?.getDouble("locationLon")
            if (lat != null && lon != null) {
                location = c.b.a.g(lat, lon)
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view!!.findViewById<MapView>(ViewIds.mapView).b()
    }

    override fun onMapReady(p0: GoogleMap?) {
        map = p0
        // With neither a stored nor a current location, or no context, the camera stays put and no
        // marker is added.
        val location = this.location ?: LocationService.getCurrentLocation()?.location()
        val context = context
        if (location != null && context != null) {
            val latLng = LatLng(location.a, location.b)
            // Zoom 14 centres the marker at street level.
            map?.b(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
            map?.a()
            map?.addMarker(MarkerOptions().position(latLng).icon(MarkerIconFactory.createMarkerIcon(context, R.drawable.ic_currentlocationicon, R.color.lightGreen)))
        }
    }
}
