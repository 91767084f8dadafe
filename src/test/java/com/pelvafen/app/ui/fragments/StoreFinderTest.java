/*
 * Tests cover the store finder opened from the drawer, for both answers to the location question
 * that a TwoButtonsDialog tagged "TwoButtonsPopup" asks. When use is allowed, placeDevice first
 * plants a last known GPS fix through Robolectric's LocationManager shadow, so the stores can be
 * ordered by distance in the list and on the map. When use is declined, the finder goes through
 * StatesFragment instead. The answer is kept in AppPrefs, and the second test relies on that to
 * show the question is asked only once. Text and toast reads reuse OrderTest's helpers.
 */
package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelvafen.app.backend.BackendServer;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreFinderTest {

    /** Allowed: the stores nearest first with their distance, on the map too; a marker's window opens the store, whose club is joined. */
    @Test
    public void allowedFinderListsNearestStoresAndOpensOneFromTheMap() throws Exception {
        // The backend is kept so the joined club can be checked in its seed data at the end.
        BackendServer backend = Flow.backend();
        MainScreen main = Flow.loggedIn();
        // The fix must be in place before the finder opens, because the finder reads the last
        // known location.
        placeDevice(main, 33.66, -117.99);
        main.drawer.onMenuSelected("Find a Wahoo's");
        // The left button allows location use.
        locationQuestion(main).getDialog().findViewById(R.id.left_button).performClick();
        // The allowed answer is stored as 1.
        assertEquals(1, AppPrefs.getAllowUseGpsPos(main));
        MerchantsFragment finder = Flow.waitForFragment(main, MerchantsFragment.class);
        ListView list = finder.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        String[] nearestFirst = {"Beach Boulevard", "Mission Valley", "Harbor Street"};
        for (int i = 0; i < 3; i++)
            assertEquals(nearestFirst[i], ((Location) list.getAdapter().getItem(i)).name);
        // A near store's distance is written in yards and a far one's in miles, so the unit
        // depends on the distance.
        assertTrue(OrderTest.text(list.getAdapter().getView(0, null, list), R.id.bar_name).matches("Beach Boulevard \\(\\d+ yards away\\)"));
        assertTrue(OrderTest.text(list.getAdapter().getView(2, null, list), R.id.bar_name).matches("Harbor Street \\(\\d+ miles away\\)"));

        // mode_btn switches the finder to its map, and the test reads the map from the fragment's
        // mMap field.
        Flow.click(finder.getView(), R.id.mode_btn);
        GoogleMap map = finder.mMap;
        assertEquals(3, map.getMarkers().size());
        Marker beach = map.getMarkers().stream().filter(m -> m.getTitle().equals("Beach Boulevard")).findFirst().get();
        // The marker is clicked first, then its info window, as a user would open the window and
        // then tap it.
        map.clickMarker(beach);
        map.clickInfoWindow(beach);
        LocationDetailsFragment details = Flow.waitForFragment(main, LocationDetailsFragment.class);
        // The join panel becomes visible only after the store's details have loaded.
        Flow.waitFor(() -> details.getView().findViewById(R.id.join_panel).isShown());
        assertEquals("11:00 AM - 11:00 PM", OrderTest.text(details.getView(), R.id.club_hours));
        assertEquals("714-555-0103", OrderTest.text(details.getView(), R.id.club_phone));
        Flow.click(details.getView(), R.id.join_btn);
        Flow.waitFor(() -> "Done".equals(OrderTest.toast()));
        // The join is checked in the first seeded user's clubs array, by its JSON text.
        assertTrue(backend.seed().getJSONArray("users").getJSONObject(0).getJSONArray("clubs").toString().contains("13"));
    }

    /** Declined: the states, then the state's stores by name without distances; the answer is kept, so the question comes once. */
    @Test
    public void declinedFinderGoesThroughStatesAndRemembersTheAnswer() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Find a Wahoo's");
        // The right button declines location use.
        locationQuestion(main).getDialog().findViewById(R.id.right_button).performClick();
        StatesFragment states = Flow.waitForFragment(main, StatesFragment.class);
        OrderTest.clickRow(states.getView().findViewById(R.id.states_select_list), "CA");
        MerchantsFragment finder = Flow.waitForFragment(main, MerchantsFragment.class);
        ListView list = finder.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Without a location, the row shows only the store's name with no distance.
        assertEquals("Beach Boulevard", OrderTest.text(list.getAdapter().getView(0, null, list), R.id.bar_name));
        // Stores come sorted by name, so the last of the three is Mission Valley.
        assertEquals("Mission Valley", ((Location) list.getAdapter().getItem(2)).name);

        main.drawer.onMenuSelected("Home");
        // Reopening the finder goes straight to the states list, because the stored answer is
        // reused.
        main.drawer.onMenuSelected("Find a Wahoo's");
        Flow.waitForFragment(main, StatesFragment.class);
        assertNull(locationQuestion(main));
    }

    /**
     * Plants a GPS fix at the given coordinates as the LocationManager's last known location,
     * stamped with the current time as a fresh fix would be.
     */
    static void placeDevice(Context context, double latitude, double longitude) {
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Idles first so a pending dialog transaction is committed. Returns null when no location
     * question is showing, which the declined test relies on.
     */
    static TwoButtonsDialog locationQuestion(MainScreen main) {
        Flow.idle();
        return (TwoButtonsDialog) main.getSupportFragmentManager().findFragmentByTag("TwoButtonsPopup");
    }
}
