// Stand-in for the Google Places API's PlaceAutocomplete (play-services-places, not served). The
// search screen and Google's place server live in Google Play services, so this builds the
// request intent and reads the answer back: a run (or test) returns the picked place to
// onActivityResult in the result intent's extras EXTRA_NAME, EXTRA_ADDRESS, EXTRA_LATITUDE and
// EXTRA_LONGITUDE, as the autocomplete screen would; a failed search returns RESULT_ERROR with
// EXTRA_STATUS_CODE and EXTRA_STATUS_MESSAGE.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int RESULT_ERROR = 2;

    public static final String ACTION = "com.google.android.gms.location.places.ui.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TYPE_FILTER = "type_filter";
    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_ADDRESS = "place_address";
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * This never throws; the real builder throws these exceptions when Google Play services is
         * missing or needs an update.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION);
            intent.setPackage("com.google.android.gms");
            intent.putExtra(EXTRA_MODE, mode);
            if (filter != null) intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
            return intent;
        }
    }

    /** The place carried by an OK result; null when the intent holds none. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE) || !intent.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        final CharSequence name = intent.getCharSequenceExtra(EXTRA_NAME);
        final CharSequence address = intent.getCharSequenceExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name != null ? name : "";
            }

            @Override
            public CharSequence getAddress() {
                return address != null ? address : "";
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public String toString() {
                return "Place{" + getName() + ", " + latLng + "}";
            }
        };
    }

    /** The outcome carried by an error result. */
    public static Status getStatus(Context context, Intent intent) {
        if (intent == null) return new Status(CommonStatusCodes.ERROR);
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
