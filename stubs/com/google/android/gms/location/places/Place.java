// Stand-in for the Google Places API's Place (play-services-places, not served): the place the
// user picked on the autocomplete screen.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
