package com.raltario.Salam.Fragments.Settings

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

// Consumes every marker tap so the map does not react to it
internal object NoOpMarkerClickListener : GoogleMap.OnMarkerClickListener {
    /**
     * Returning true marks the tap as handled and suppresses the map's default marker behaviour.
     */
    override fun onMarkerClick(marker: Marker?): Boolean = true
}
