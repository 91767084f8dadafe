package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreFinderTest {

    static void placeDevice(Context context, double latitude, double longitude) {
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static TwoButtonsDialog locationQuestion(MainScreen main) {
        Flow.idle();
        return (TwoButtonsDialog) main.getSupportFragmentManager().findFragmentByTag("TwoButtonsPopup");
    }

    @Test
    public void allowedFinderShowsNearestStoresOnTheMap() {
        MainScreen main = Flow.loggedIn();
        placeDevice(main, 33.66, -117.99);
        main.drawer.onMenuSelected("Find a Wahoo's");
        locationQuestion(main).getDialog().findViewById(R.id.left_button).performClick();
        MerchantsFragment finder = Flow.waitForFragment(main, MerchantsFragment.class);
        ListView list = finder.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Beach Boulevard", ((Location) list.getAdapter().getItem(0)).name);
        Flow.click(finder.getView(), R.id.mode_btn);
        GoogleMap map = finder.mMap;
        assertEquals(3, map.getMarkers().size());
        Marker marker = map.getMarkers().stream().filter(m -> m.getTitle().equals("Beach Boulevard")).findFirst().get();
        map.clickMarker(marker);
        map.clickInfoWindow(marker);
        LocationDetailsFragment details = Flow.waitForFragment(main, LocationDetailsFragment.class);
    }
}
