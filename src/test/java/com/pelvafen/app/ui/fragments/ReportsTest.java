/*
 * Robolectric tests that follow the surf and ski report screens from the state list down to a
 * single report, and check that a chosen surf spot is remembered in AppPrefs and can be forgotten.
 * The shared helper rows waits until the visible fragment of a given type has a list with a given
 * number of rows, and text reads a TextView from a fragment. The last test builds ResortAdapter
 * directly in each of four modes and checks how it sorts and groups resorts by name.
 */
package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.ResortAdapter;
import com.pelvafen.app.model.Report;
import com.pelvafen.app.model.Resort;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /** The list of the visible fragment once it shows the given number of rows. */
    static ListView rows(MainScreen main, Class<? extends Fragment> type, int count) {
        // Returns the list only once its adapter is set and holds exactly count rows, so callers
        // can read rows by index straight away.
        Fragment fragment = Flow.waitForFragment(main, type);
        ListView list = fragment.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Surf report: state, spot, its reports newest first, one report; the next visit opens the spot. */
    @Test
    public void surfReportIsChosenThenOpensDirectly() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Wahoo's Surf Report");
        ListView states = rows(main, ReportStatesFragment.class, 2);
        assertEquals("California", states.getAdapter().getItem(0));
        states.performItemClick(null, 0, 0);

        // One fragment class shows both states and spots; currentState being set marks the change
        // from states to spots.
        Flow.waitFor(() -> ((ReportStatesFragment) Flow.visible(main)).currentState != null);
        ListView spots = rows(main, ReportStatesFragment.class, 3);
        assertEquals(Arrays.asList("Huntington Pier", "Malibu", "Trestles"),
                Arrays.asList(spots.getAdapter().getItem(0), spots.getAdapter().getItem(1), spots.getAdapter().getItem(2)));
        // Index 2 is Trestles, the last of the three spots.
        spots.performItemClick(null, 2, 0);

        ListView reports = rows(main, ReportsFragment.class, 2);
        assertEquals("Trestles: clean and head high", ((Report) reports.getAdapter().getItem(0)).title);
        // Opens the second and older Trestles report.
        reports.performItemClick(null, 1, 0);
        ReportFragment report = Flow.waitForFragment(main, ReportFragment.class);
        assertEquals("Knee to waist high, glassy at dawn.", text(report, R.id.report_details));
        assertEquals("Trestles, California", text(report, R.id.report_desc));

        // Choosing the menu again goes straight to the saved spot's report list and skips the
        // states.
        main.drawer.onMenuSelected("Wahoo's Surf Report");
        ListView again = rows(main, ReportsFragment.class, 2);
        assertEquals("Trestles", ((Report) again.getAdapter().getItem(1)).location);
    }

    /** The Feeds button forgets the saved spot, so the next visit starts from the states again. */
    @Test
    public void feedsButtonForgetsSavedSpot() {
        MainScreen main = Flow.loggedIn();
        // Saves a state and location beforehand, so the menu opens Pipeline's single report
        // directly.
        AppPrefs.setReportsSelectedState(main, "Hawaii");
        AppPrefs.setReportsSelectedLocation(main, "Pipeline");
        main.drawer.onMenuSelected("Wahoo's Surf Report");
        rows(main, ReportsFragment.class, 1);
        // Clicking the right submit button, the Feeds button, clears the saved spot and shows the
        // two states again, and the next visit starts there as well.
        main.getSubmitButtonRight().performClick();
        rows(main, ReportStatesFragment.class, 2);
        main.drawer.onMenuSelected("Wahoo's Surf Report");
        rows(main, ReportStatesFragment.class, 2);
    }

    /** Ski report: state, resort groups, a group's resorts in order, a resort's report, then another resort. */
    @Test
    public void skiReportMovesBetweenResorts() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Wahoo's Ski Report");
        ListView states = rows(main, ReportStatesFragment.class, 2);
        assertEquals("Colorado", states.getAdapter().getItem(1));
        states.performItemClick(null, 0, 0);

        Flow.waitFor(() -> ((ReportStatesFragment) Flow.visible(main)).currentState != null);
        // The first state has three resort groups, and the second group, labelled "J-R", is
        // opened.
        ListView groups = rows(main, ReportStatesFragment.class, 3);
        assertEquals("J-R", ((Resort) groups.getAdapter().getItem(1)).resort);
        groups.performItemClick(null, 1, 0);

        ListView resorts = rows(main, ReportsSkiFragment.class, 2);
        assertEquals("Kirkwood", ((Resort) resorts.getAdapter().getItem(0)).resort);
        assertEquals("Eastern Sierra", ((Resort) resorts.getAdapter().getItem(1)).location);
        resorts.performItemClick(null, 1, 0);
        ReportSkiFragment mammoth = Flow.waitForFragment(main, ReportSkiFragment.class);
        // The depth values load in the background, so the test waits for the base depth before
        // reading the summit depth.
        Flow.waitFor(() -> text(mammoth, R.id.base_depth_value).equals("40\""));
        assertEquals("72\"", text(mammoth, R.id.summit_depth_value));

        // The back button returns to the same group's two resorts, and the test then opens the
        // first one.
        main.getBackButtonLeft().performClick();
        ListView back = rows(main, ReportsSkiFragment.class, 2);
        back.performItemClick(null, 0, 0);
        ReportSkiFragment kirkwood = Flow.waitForFragment(main, ReportSkiFragment.class);
        Flow.waitFor(() -> text(kirkwood, R.id.base_depth_value).equals("35\""));
        assertEquals("Windy at the top, good snow below.", text(kirkwood, R.id.description));
    }

    /**
     * Only the name is set, which is all the adapter's sorting and grouping read in this test.
     */
    static Resort resort(String name) {
        Resort resort = new Resort();
        resort.resort = name;
        return resort;
    }

    /** Resorts sort by name whatever the case; each group keeps its first letters, both ends included. */
    @Test
    public void resortsAreGroupedAndSortedByName() {
        List<Resort> all = new ArrayList<>();
        for (String name : new String[]{"Sugar Bowl", "alpine Meadows", "Zephyr", "jay Peak", "Big Sky", "Ruby", "Incline"})
            all.add(resort(name));
        String[][] expected = {
                {"alpine Meadows", "Big Sky", "Incline"}, {"jay Peak", "Ruby"}, {"Sugar Bowl", "Zephyr"},
                {"alpine Meadows", "Big Sky", "Incline", "jay Peak", "Ruby", "Sugar Bowl", "Zephyr"}};
        // Modes 0 to 2 each keep one group of first letters, and mode 3 keeps all seven. Incline
        // and Ruby end their groups, which shows that both bounds are included. The lowercase
        // alpine Meadows sorting before Big Sky shows that case is ignored.
        for (int mode = 0; mode < expected.length; mode++) {
            // Each mode gets a fresh copy of the unsorted input list.
            ResortAdapter adapter = new ResortAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(all), mode);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++)
                names.add(((Resort) adapter.getItem(i)).resort);
            assertEquals(Arrays.asList(expected[mode]), names);
        }
    }
}
