/*
 * Supplies the Google Maps info window for location markers, using one popup view inflated in the
 * constructor and refilled for each marker. A marker's snippet carries the location id as text;
 * that id is looked up in the location list, and the popup shows the name, street, city, state and
 * zip, an OPEN or CLOSED label, and a join button only for a club the app's joined club list does
 * not already hold. Markers whose id is not found leave the popup as it was last filled.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.model.Marker;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

public class MapInfoWindowAdapter implements InfoWindowAdapter {
    private LayoutInflater inflater;
    private ClubScreen screen;
    private ImageLoader imageLoader;

    private List<Location> locations;
    private List<Location> visibleLocations;

    /**
     * One view is shared by every marker, so each bind overwrites the fields set for the previous
     * one.
     */
    private View popupView;

    private boolean showJoinButton = true;

    public MapInfoWindowAdapter(ClubScreen screen, List<Location> locations) {
        this.screen = screen;
        this.locations = locations;
        // The lookup list starts as the same list given for all locations.
        this.visibleLocations = locations;
        inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.map_popup_item, null);
        imageLoader = ImageLoader.getInstance(screen);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Fills the shared popup for this marker before the map shows it.
        bindMarker(marker, popupView);
        return popupView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        bindMarker(marker, popupView);
        return popupView;
    }

    private void bindMarker(Marker marker, View popup) {
        if (marker != null) {
            ImageView clubIconView = AppUtils.findView(popup, R.id.club_icon);
            TextView title = AppUtils.findView(popup, R.id.title);
            TextView street = AppUtils.findView(popup, R.id.street);
            TextView location = AppUtils.findView(popup, R.id.location);
            TextView openStatus = AppUtils.findView(popup, R.id.open_status);
            Button joinButton = AppUtils.findView(popup, R.id.join_club);
            View arrow = AppUtils.findView(popup, R.id.arrow);

            // the marker snippet holds the location id
            long locationId = -1;
            // A null snippet leaves the id at -1, which matches no location unless one has that
            // id; other snippets are parsed with Integer.parseInt.
            if (marker.getSnippet() != null)
                locationId = Integer.parseInt(marker.getSnippet());

            Location loc = findLocation(locationId);
            if (loc != null) {
                openStatus.setText(loc.isOpened ? "OPEN" : "CLOSED");
                if (loc.isOpened)
                    openStatus.setTextColor(Color.GREEN);
                else
                    openStatus.setTextColor(Color.BLACK);
                title.setText(loc.name);
                street.setText(loc.street1);

                String state_zip = loc.state + " " + loc.zip;
                if (loc.state != null && loc.zip != null) {
                    state_zip = loc.state + " " + loc.zip;
                }

                // A city that is null or the literal text "null" is dropped, leaving the line to
                // start with ", " followed by state and zip.
                if (loc.city != null && !loc.city.equals("null")) {
                    location.setText(loc.city + ", " + state_zip);
                } else {
                    location.setText(", " + state_zip);
                }

                // The join button needs the flag on, a club attached to the location, and that
                // club's id missing from the joined clubs.
                if (showJoinButton && loc.club != null && !isClubJoined((int) loc.club.id)) {
                    joinButton.setVisibility(View.VISIBLE);
                } else {
                    joinButton.setVisibility(View.GONE);
                }

                arrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Linear search by id; returns the first match, or null when none match.
     */
    private Location findLocation(long id) {
        for (Location location : visibleLocations) {
            if (location.id == id)
                return location;
        }
        return null;
    }

    private boolean isClubJoined(int clubId) {
        // Joined clubs come from the application object; a null list counts as no club joined.
        ArrayList<Club> clubs = ((App) screen.getApplication()).getClubs();
        if (clubs != null) {
            for (Club c : clubs) {
                // Both ids are cast to int before comparing, matching how the caller casts the
                // location's club id.
                if ((int) c.id == clubId)
                    return true;
            }
        }
        return false;
    }

    public void setShowJoinButton(boolean val) {
        // Takes effect the next time a marker's popup is bound.
        this.showJoinButton = val;
    }
}
