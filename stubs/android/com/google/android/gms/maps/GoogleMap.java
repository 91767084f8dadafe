// Stand-in for Google Play services maps' GoogleMap (a map renderer, not served by any registry
// here): draws no tiles, keeps the markers added to it and the camera target, and lets a run or a
// test click a marker or its info window (clickMarker, clickInfoWindow), which reaches the app's
// listeners; a shown info window is the InfoWindowAdapter's view, put on the map's view.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private LatLng cameraTarget;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private FrameLayout mapView;
    private Marker shownMarker;

    GoogleMap() {
    }

    void setMapView(FrameLayout view) {
        mapView = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored; the real map draws the location layer and throws SecurityException without a
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker, closing an open info window. */
    public void clear() {
        if (shownMarker != null) {
            shownMarker.hideInfoWindow();
            shownMarker = null;
        }
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    // ---- hooks for a run or a test ----

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Where the camera was last moved to, or null. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /**
     * A tap on the marker: the app's OnMarkerClickListener runs first; unless it returns true, the
     * map centres on the marker and shows its info window, as a map does by default.
     */
    public boolean clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        cameraTarget = marker.getPosition();
        showInfoWindow(marker);
        return false;
    }

    /** A tap on the marker's info window: reaches the app's OnInfoWindowClickListener. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Asks the InfoWindowAdapter for the marker's view and puts it in the middle of the map. */
    public View showInfoWindow(Marker marker) {
        if (shownMarker != null) {
            shownMarker.hideInfoWindow();
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // With no adapter, or null from both methods, no window shows here, while the real map
        // shows a default one with title and snippet.
        marker.setInfoWindowShown(window);
        shownMarker = marker;
        if (window != null && mapView != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return window;
    }
}
