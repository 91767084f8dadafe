// Stand-in for Google Play services maps' Marker (a map renderer, not served by any registry
// here): a marker kept by GoogleMap; its info window is the view the map put up for it.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private View infoWindow;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void hideInfoWindow() {
        if (infoWindow != null && infoWindow.getParent() instanceof ViewGroup) {
            ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowShown = false;
    }

    /** Called by GoogleMap when it puts up this marker's info window (the view may be null). */
    public void setInfoWindowShown(View view) {
        hideInfoWindow();
        infoWindow = view;
        infoWindowShown = true;
    }
}
