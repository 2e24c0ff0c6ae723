package com.raltario.Salam.Fragments.Settings

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.navigation.getNavigator
import com.alvovia.dropletsdk.Model.LabelledLocation
import com.alvovia.dropletsdk.Services.UserSettings
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Utils.MarkerIconFactory

class AddLocationFragment : SlideUpFragment(), OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * This request code ties the autocomplete result back to this fragment in onActivityResult.
     */
    private val PLACE_PICKER_REQUEST = 9472

    private var map: GoogleMap? = null
    private var locationMarker: Marker? = null

    inner class LocationInfoWindowAdapter : GoogleMap.InfoWindowAdapter {
        /**
         * Delegates to b, so both adapter hooks build the same view.
         */
        override fun a(marker: Marker?): View? {
            return b(marker)
        }

        override fun b(marker: Marker?): View? {
            val infoWindow = s()
                    .inflate(R.layout.location_info_window, null)

            val locationNameLabel = infoWindow
                    .findViewById<TextView>(ViewIds.locationNameLabel)

            locationNameLabel.text = marker?.c()

            return infoWindow
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_add_location, container, false)
        val toolbar = view.findViewById<Toolbar>(ViewIds.toolbar)
        toolbar.setNavigationOnClickListener(NavigateUpClickListener(this))

        if (savedInstanceState != null) {
            savedInstanceState.getBundle("MapViewBundleKey")
        }

        view.findViewById<MapView>(ViewIds.mapView).a(savedInstanceState)
        view.findViewById<MapView>(ViewIds.mapView).getMapAsync(this)

        val searchButton = view.findViewById<Button>(ViewIds.searchBar)
        searchButton.setOnClickListener(ReloadClickListener(this))

        return view
    }

    /**
     * Each hook looks the MapView up again; G()!! throws if G() returns null.
     */
    override fun Z() {
        super.Z()
        G()!!.findViewById<MapView>(ViewIds.mapView).d()
    }

    override fun aa() {
        super.aa()
        G()!!.findViewById<MapView>(ViewIds.mapView).e()
    }

    /**
     * This hook, Y and W forward to the MapView before super; Z, aa and onLowMemory forward after
     * it.
     */
    override fun ba() {
        G()!!.findViewById<MapView>(ViewIds.mapView).f()
        super.ba()
    }

    override fun Y() {
        G()!!.findViewById<MapView>(ViewIds.mapView).c()
        super.Y()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        G()!!.findViewById<MapView>(ViewIds.mapView).b()
    }

    override fun W() {
        G()!!.findViewById<MapView>(ViewIds.mapView).a()
        super.W()
    }

    fun launchPlacePicker() {
        // Nothing is launched when e() returns null.
        val context = e() ?: return
        try {
            val typeFilter = AutocompleteFilter.Builder()
                    .setTypeFilter(5)
                    .build()

            val builder = PlaceAutocomplete.IntentBuilder(2)
            builder.setFilter(typeFilter)

            startActivityForResult(builder.build(context), PLACE_PICKER_REQUEST)
        } catch (e: com.google.android.gms.common.m) {

        } catch (e: com.google.android.gms.common.l) {

        }
    }

    /**
     * googleMap may be null, and every later use goes through map?., so those calls are skipped
     * until a map arrives.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        map?.setInfoWindowAdapter(LocationInfoWindowAdapter())
        map?.setOnInfoWindowClickListener(this)
        map?.a(NoOpMarkerClickListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for PLACE_PICKER_REQUEST are handled, and none of them when l() returns
        // null.
        if (requestCode == PLACE_PICKER_REQUEST) {
            val context = l() ?: return

            // On success the search button shows the place name, the camera moves to the place at
            // zoom 12, and a marker is placed there.
            if (resultCode == RESULT_OK) {
                val place = PlaceAutocomplete.a(context, data)

                G()?.apply {
                    findViewById<Button>(ViewIds.searchBar)?.apply {
                        text = place.name
                    }
                }

                map?.apply {
                    a(CameraUpdateFactory.newLatLngZoom(place.n(), 12f))
                }

                addMarkerForPlace(place)
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.b(context, data)
            }
        }
    }

    fun addMarkerForPlace(place: Place) {
        // When no map is ready, locationMarker stays null and the trailing call on it is skipped.
        val context = l() ?: return
        map?.a()

        locationMarker = map?.let {
            val options = MarkerOptions()
            options.a(place.n())
            options.b(place.name.toString())
            options.a(place.k().toString())
            options.a(MarkerIconFactory.createMarkerIcon(context, R.drawable.ic_currentlocationicon, R.color.lightGreen))

            it.addMarker(options)
        }

        locationMarker?.d()
    }

    override fun onInfoWindowClick(marker: Marker?) {
        // The label is c(), falling back to b(); with neither, nothing is saved and map?.a() runs
        // instead.
        val markerTitle = marker?.let {
            marker.c() ?: marker.b()
        }

        if (markerTitle != null && marker != null) {
            val label = LabelledLocation(markerTitle, marker.a().a, marker.a().b)

            // The new location is appended, so activeLocation becomes the last index: two stored
            // locations become three and activeLocation becomes 2.
            var locations = UserSettings.getLocations().toMutableList()
            locations.add(label)
            UserSettings.setLocations(locations)
            UserSettings.activeLocation = UserSettings.getLocations().size - 1

            G()?.apply {
                getNavigator(this)?.navigateUp()
            }
        } else {
            map?.a()
        }
    }
}
