// Stand-in for Google Maps' GoogleMap (play-services-maps, not served). Nothing is rendered: the
// camera and the markers are kept as state, and a marker's info window is shown as a view inside
// the MapView so that a tap on it reaches the OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 2f, 0f, 0f);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private View infoWindowView;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public final void moveCamera(CameraUpdate update) {
        // The zoom is kept as given; the real map clamps it to the range 2 to 21.
        LatLng target = update.target != null ? update.target : cameraPosition.target;
        cameraPosition = new CameraPosition(target, update.zoom, cameraPosition.tilt, cameraPosition.bearing);
    }

    /** Nothing is drawn, so the camera ends up where moveCamera would put it at once. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker and the info window shown. */
    public final void clear() {
        markers.clear();
        hideInfoWindow();
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    /**
     * Nothing here ever calls this listener, since markers are not drawn and cannot be tapped; the
     * real map calls it on a marker tap.
     */
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /**
     * Called by Marker.showInfoWindow. The adapter's getInfoWindow is asked first, then
     * getInfoContents; without either the marker's title and snippet are shown. A marker with no
     * title and no adapter view gets no window.
     */
    public final void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            if (marker.getTitle() == null) {
                return;
            }
            LinearLayout box = new LinearLayout(mapView.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(mapView.getContext());
            title.setText(marker.getTitle());
            box.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(mapView.getContext());
                snippet.setText(marker.getSnippet());
                box.addView(snippet);
            }
            view = box;
        }
        hideInfoWindow();
        infoWindowView = view;
        // The view is added live, so a clickable child such as a button takes the tap itself and
        // onInfoWindowClick does not fire; the real map draws the info window as an image, and a
        // tap anywhere on it reaches the listener.
        view.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        mapView.showInfoWindowView(view);
    }

    private void hideInfoWindow() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
        }
        infoWindowView = null;
    }
}
