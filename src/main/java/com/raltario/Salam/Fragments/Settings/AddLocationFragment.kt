/*
 * Lets the user search for a place, shows it as a marker on an embedded map, and saves it as a
 * labelled location when the marker's info window is tapped. The search button's listener is given
 * this fragment. launchPlacePicker opens place autocomplete, and its result comes back through
 * onActivityResult, which names the button after the place, zooms the map and drops a marker. The
 * MapView must receive the fragment's lifecycle calls, so each hook forwards to it. map stays null
 * until onMapReady, and every use of it is null-safe, so a result that arrives before the map is
 * ready updates only the button.
 */
package com.raltario.Salam.Fragments.Settings

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.Navigation
import com.alvovia.dropletsdk.Model.LabelledLocation
import com.alvovia.dropletsdk.Services.UserService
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
     * Request code that ties the autocomplete result in onActivityResult back to the launch in
     * launchPlacePicker.
     */
    private val PLACE_PICKER_REQUEST = 9472

    /**
     * Null until onMapReady runs, and stays null if that callback passes null.
     */
    private var map: GoogleMap? = null
    /**
     * Set by addMarkerForPlace; map?.clear() takes the marker off the map, but this field still
     * holds it.
     */
    private var locationMarker: Marker? = null

    /**
     * Inner so it can use the fragment's layoutInflater; only the name label is filled, with the
     * marker's title.
     */
    inner class LocationInfoWindowAdapter : GoogleMap.InfoWindowAdapter {
        /**
         * Delegates to getInfoWindow, so both adapter hooks build the same view.
         */
        override fun getInfoContents(marker: Marker?): View? {
            return getInfoWindow(marker)
        }

        /**
         * A fresh view is inflated with no parent on every call; a null marker or title leaves the
         * label empty.
         */
        override fun getInfoWindow(marker: Marker?): View? {
            val infoWindow = layoutInflater
                    .inflate(R.layout.location_info_window, null)

            val locationNameLabel = infoWindow
                    .findViewById<TextView>(ViewIds.locationNameLabel)

            locationNameLabel.text = marker?.title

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

        // onCreate is forwarded with the saved state before getMapAsync, and onMapReady later
        // arrives on this fragment.
        view.findViewById<MapView>(ViewIds.mapView).onCreate(savedInstanceState)
        view.findViewById<MapView>(ViewIds.mapView).getMapAsync(this)

        val searchButton = view.findViewById<Button>(ViewIds.searchBar)
        searchButton.setOnClickListener(PlaceSearchClickListener(this))

        return view
    }

    /**
     * Each hook looks the MapView up again; view!! throws if view returns null.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<MapView>(ViewIds.mapView).onResume()
    }

    override fun onStart() {
        super.onStart()
        view!!.findViewById<MapView>(ViewIds.mapView).onStart()
    }

    /**
     * This hook, onPause and onDestroyView forward to the MapView before super; onResume, onStart
     * and onLowMemory forward after it.
     */
    override fun onStop() {
        view!!.findViewById<MapView>(ViewIds.mapView).onStop()
        super.onStop()
    }

    override fun onPause() {
        view!!.findViewById<MapView>(ViewIds.mapView).onPause()
        super.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view!!.findViewById<MapView>(ViewIds.mapView).onLowMemory()
    }

    override fun onDestroyView() {
        view!!.findViewById<MapView>(ViewIds.mapView).onDestroy()
        super.onDestroyView()
    }

    /**
     * Starts place autocomplete, narrowed by the type filter, for a result under
     * PLACE_PICKER_REQUEST; the answer arrives in onActivityResult.
     */
    fun launchPlacePicker() {
        // Nothing is launched when activity returns null.
        val context = activity ?: return
        try {
            val typeFilter = AutocompleteFilter.Builder()
                    .setTypeFilter(5)
                    .build()

            val builder = PlaceAutocomplete.IntentBuilder(2)
            builder.setFilter(typeFilter)

            startActivityForResult(builder.build(context), PLACE_PICKER_REQUEST)
        } catch (e: com.google.android.gms.common.GooglePlayServicesRepairableException) {

        } catch (e: com.google.android.gms.common.GooglePlayServicesNotAvailableException) {

        }
    }

    /**
     * With a null map nothing is wired, and the info window click is handled by this fragment's
     * onInfoWindowClick.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        map?.setInfoWindowAdapter(LocationInfoWindowAdapter())
        map?.setOnInfoWindowClickListener(this)
        map?.setOnMarkerClickListener(NoOpMarkerClickListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for PLACE_PICKER_REQUEST are handled, and none of them when context returns
        // null.
        if (requestCode == PLACE_PICKER_REQUEST) {
            val context = context ?: return

            if (resultCode == RESULT_OK) {
                // Reads the chosen place out of the result intent.
                val place = PlaceAutocomplete.getPlace(context, data)

                view?.apply {
                    findViewById<Button>(ViewIds.searchBar)?.apply {
                        text = place.name
                    }
                }

                map?.apply {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(place.latLng, 12f))
                }

                // The button text, camera and marker are updated in that order; only the camera
                // and marker need the map.
                addMarkerForPlace(place)
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // Only the error status is logged; any other non-OK result code leaves the screen
                // as it was.
                Log.d("DropletDebug", "Place search failed: " + PlaceAutocomplete.getStatus(context, data).statusMessage)
            }
        }
    }

    /**
     * Returns without clearing when context is null; otherwise it clears everything on the map
     * first, so at most one place marker is shown, and opens its info window at once so it can be
     * tapped to save.
     */
    fun addMarkerForPlace(place: Place) {
        val context = context ?: return
        map?.clear()

        locationMarker = map?.let {
            val options = MarkerOptions()
            options.position(place.latLng)
            options.title(place.name.toString())
            options.snippet(place.address.toString())
            options.icon(MarkerIconFactory.createMarkerIcon(context, R.drawable.ic_currentlocationicon, R.color.lightGreen))

            it.addMarker(options)
        }

        locationMarker?.showInfoWindow()
    }

    override fun onInfoWindowClick(marker: Marker?) {
        // The label is the title, falling back to the snippet; with neither, nothing is saved and
        // map?.clear() runs instead.
        val markerTitle = marker?.let {
            marker.title ?: marker.snippet
        }

        if (markerTitle != null && marker != null) {
            // The saved entry takes its coordinates from the marker, so saving needs nothing but
            // the tapped marker.
            val label = LabelledLocation(markerTitle, marker.position.latitude, marker.position.longitude)

            // A copy is appended to and assigned back, replacing the list as a whole; with 2 saved
            // entries the new one lands at index 2, which size - 1 then makes the active location.
            var locations = UserSettings.locations.toMutableList()
            locations.add(label)
            UserSettings.locations = locations
            UserSettings.activeLocation = UserSettings.locations.size - 1
            // The deck is reloaded around the new location.
            UserService.resetUsers()

            view?.apply {
                // The screen is left only after a save; the else branch keeps the user here.
                Navigation.findNavController(this).navigateUp()
            }
        } else {
            map?.clear()
        }
    }
}
