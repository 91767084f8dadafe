/*
 * Each test starts from a logged-in MainScreen built by Flow against a BackendServer. The tests
 * read and edit the backend's seed JSON directly, so they can check what the app sent and push
 * backend changes to the app. Pushes are sent with backend.pushNotification, and results are
 * awaited with Flow.waitFor because loading and delivery are asynchronous. Private helpers read
 * the first seeded user, read the app's own toast, wait for a newly added fragment and tap popup
 * list rows with real touch events.
 */
package com.pelvafen.app.wahoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvafen.app.backend.BackendServer;
import com.pelvafen.app.model.Notification;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.ui.dialog.EmailVerifyDialog;
import com.pelvafen.app.ui.fragments.FeedbackFragment;
import com.pelvafen.app.ui.fragments.PoweredByFragment;
import com.pelvafen.app.ui.fragments.SettingsFragment;
import com.pelvafen.app.ui.fragments.TutorialFragment;
import com.pelvafen.app.ui.menu.items.IconMenuItem;
import com.pelvafen.app.ui.menu.items.MenuSection;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.wahoos.widget.ClubAppWidget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main screen's jobs: side menu, Home, notifications, pushes, start checks, widget, boot. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BackendServer backend;
    private MainScreen main;
    private FragmentManager fm;
    /**
     * The view that shows the unread notification count.
     */
    private TextView badge;

    @Before
    public void logIn() {
        backend = Flow.backend();
        // Notification sounds need media info before login, so any push played during the tests
        // can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        main = Flow.loggedIn();
        fm = main.getSupportFragmentManager();
        badge = main.findViewById(R.id.notification_badge);
    }

    /**
     * Returns the live seed object of the first user, so a put on it changes what the backend
     * serves.
     */
    private JSONObject anna() throws Exception {
        return backend.seed().getJSONArray("users").getJSONObject(0);
    }

    /** The text of the last toast the app showed (its own toast layout). */
    private static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** Waits until the fragments differ from the given ones (something opened). */
    private void waitForNewFragment(List<Fragment> before, String what) {
        try {
            Flow.waitFor(() -> {
                for (Fragment f : fm.getFragments()) {
                    if (f != null && f.isAdded() && !before.contains(f)) {
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            fail(what + " opened nothing");
        }
    }

    @Test
    public void sideMenuListsTheSectionsAndEachOpensItsScreen() {
        ListView menu = main.findViewById(R.id.menu_list);
        main.findViewById(R.id.menu_btn).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        int entries = 0;
        // Every entry except section headers is clicked, but only IconMenuItem entries are
        // counted.
        for (int position = 0; position < menu.getAdapter().getCount(); position++) {
            Object entry = menu.getAdapter().getItem(position);
            if (entry instanceof MenuSection) {
                continue;
            }
            entries += entry instanceof IconMenuItem ? 1 : 0;
            List<Fragment> before = new ArrayList<>(fm.getFragments());
            // The position doubles as the id, and each pick must open a new fragment and close the
            // menu.
            menu.performItemClick(null, position, position);
            waitForNewFragment(before, main.userSession.getTitle(position));
            assertEquals(View.GONE, menu.getVisibility());
        }
        String[][] arrays = {main.getResources().getStringArray(R.array.menu_items),
                main.getResources().getStringArray(R.array.my_account_menu_items), main.getResources().getStringArray(R.array.tools_menu_items)};
        // The count must equal the three menu string arrays combined, plus the four club entries.
        assertEquals(arrays[0].length + arrays[1].length + arrays[2].length + 4, entries); // and the four club entries
        Flow.settle(); // the screens left while loading take their answers without failing
    }

    @Test
    public void menuReturnsToAHiddenSectionAndWithoutAUserToTheSplashScreen() {
        main.drawer.onMenuSelected("Settings");
        Flow.idle();
        Fragment settings = fm.findFragmentByTag("Settings");
        main.drawer.onMenuSelected("Messages");
        Flow.idle();
        assertFalse(settings.isVisible());
        int depth = fm.getBackStackEntryCount();
        main.drawer.onMenuSelected("Settings");
        Flow.idle();
        // Returning to Settings reuses the same fragment instance.
        assertSame(settings, fm.findFragmentByTag("Settings"));
        assertTrue(settings.isVisible());
        // It also pops the back stack below the depth it had when Settings was hidden.
        assertTrue(fm.getBackStackEntryCount() < depth);

        ((App) main.getApplication()).clearSession();
        // With the session cleared, a menu pick leaves for SplashScreen, finishes this activity
        // and forgets the last login mode.
        main.drawer.onMenuSelected("Home");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(AppPrefs.getLastLoginMode(main));
    }

    @Test
    public void homeShowsWelcomeAndRewardsHelpOnceAndItsTilesOpenSections() throws Exception {
        assertNotNull(fm.findFragmentByTag("Welcome"));
        assertNotNull(fm.findFragmentByTag("NewRewardsHelp"));
        main.drawer.onMenuSelected("Home");
        Flow.idle();
        // Reselecting Home no longer shows Welcome or NewRewardsHelp, so each is shown once.
        assertNull(fm.findFragmentByTag("Welcome"));
        assertNull(fm.findFragmentByTag("NewRewardsHelp"));

        // a push that refreshes the open screen reloads the user (getUser)
        anna().put("available_points", 95);
        assertTrue(backend.pushNotification(Flow.EMAIL, 1, 0, "Game on"));
        TextView points = fm.findFragmentByTag("Home").getView().findViewById(R.id.my_wahoos_pts);
        Flow.waitFor(() -> "95".equals(points.getText().toString()));

        fm.findFragmentByTag("Home").getView().findViewById(R.id.my_clubs).performClick();
        Flow.idle();
        assertNotNull(fm.findFragmentByTag("Clubs"));
    }

    /** Taps the row's text, with the popup's list laid out at a phone's width. */
    private void tap(ListView list, int position) {
        // The list is measured and laid out at 480 px, because a ListView has no row views until
        // it is laid out.
        int spec = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 480, 480);
        // Child views are indexed from the first visible row, so position is shifted by it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point, 10 px into the row and
        // halfway down it, make a click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Flow.idle();
    }

    @Test
    public void notificationsButtonListsThemAndATapOpensItsScreenAndMarksItRead() throws Exception {
        // The seed gives two unread notifications.
        Flow.waitFor(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        main.notificationsButton.performClick();
        Flow.waitFor(() -> main.notificationAdapter != null);
        // Opening the list hides the badge, while the list holds all three notifications,
        // including the one already read.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(3, main.notificationAdapter.getCount());
        Notification receipt = (Notification) main.notificationAdapter.getItem(1);
        // Item 1 is an unread receipt notification, type 21 with status 0.
        assertEquals(21, receipt.type);
        assertEquals(0, receipt.status);

        ListView list = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items_list);
        Flow.waitFor(() -> list.getChildCount() == 3);
        tap(list, 1);
        Fragment page = fm.findFragmentByTag("Receipt Page");
        Flow.waitFor(() -> "Chips & Salsa".equals(((TextView) page.getView().findViewById(R.id.product_name)).getText().toString()));
        // Opening the notification marks the local object read right away.
        assertEquals(1, receipt.status);
        JSONArray held = backend.seed().getJSONArray("notifications");
        // The read status reaches the backend's stored notification asynchronously.
        Flow.waitFor(() -> held.getJSONObject(1).getInt("status") == 1);
    }

    @Test
    public void pushesReachTheListenersTheBadgeSkipsTypes29And30AndRewardsOpen() throws Exception {
        Flow.waitFor(() -> "2".equals(badge.getText().toString()));
        assertTrue(backend.pushNotification(Flow.EMAIL, 21, 1, "Your receipt"));
        // A type 21 push raises the count from 2 to 3.
        Flow.waitFor(() -> "3".equals(badge.getText().toString()));
        backend.pushNotification(Flow.EMAIL, 29, 0, "Points added");
        Flow.waitFor(() -> "Points added".equals(toast()));
        backend.pushNotification(Flow.EMAIL, 30, 0, "Points used");
        Flow.waitFor(() -> "Points used".equals(toast()));
        // Types 29 and 30 only show their text as a toast and leave the count at 3.
        assertEquals("3", badge.getText().toString());

        backend.pushNotification(Flow.EMAIL, 4, 1, "A new reward");
        // A type 4 push opens a reward dialog whose tag ends with the parent object id 1.
        Flow.waitFor(() -> fm.findFragmentByTag("RewardDialog1") != null);
        backend.pushNotification(Flow.EMAIL, 26, 1, "Reward redeemed");
        Flow.waitFor(() -> fm.findFragmentByTag("Reward1") != null);
        // Types 4 and 26 are both counted, which brings the badge to 5.
        assertEquals("5", badge.getText().toString());
    }

    @Test
    public void startFetchesFriendsAndChecksTheVersionAndOlderAppsAreToldToUpdate() throws Exception {
        App app = (App) main.getApplication();
        // Starting the screen fetches the friends list and runs the version check.
        Flow.waitFor(() -> main.versionChecked && app.getFriends() != null);
        assertEquals("Ben", app.getFriends().get(0).first_name);
        Flow.idle();
        // With the seeded version, no update popup is shown.
        assertNull(fm.findFragmentByTag("TwoButtonsPopup"));

        backend.seed().put("app_version", 1.5);
        // The flag is reset so the wait below sees the new check finish, not the earlier one.
        main.versionChecked = false;
        new MainScreenCheckTask(main).execute();
        Flow.waitFor(() -> main.versionChecked);
        Flow.idle();
        // After the seed's app_version is changed to 1.5, the check shows the TwoButtonsPopup
        // update prompt.
        assertNotNull(fm.findFragmentByTag("TwoButtonsPopup"));
    }

    @Test
    public void widgetShowsUnreadMessagesAndBootReRegistersForPushes() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(main));
        int id = widgets.createWidget(ClubAppWidget.class, R.layout.club_app_widget);
        TextView count = widgets.getViewFor(id).findViewById(R.id.widget_count);
        // A widget created before any push shows no unread messages.
        assertEquals("0", count.getText().toString());
        backend.pushNotification(Flow.EMAIL, 8, 11, "Club chat");
        Flow.waitFor(() -> AppPrefs.countUnreadNotifications(main) == 1);
        // A type 8 push raises the unread count in AppPrefs, and the widget follows it.
        Flow.waitFor(() -> "1".equals(count.getText().toString()));
        main.showNotifications();
        // Showing the notifications brings the widget back to 0.
        Flow.waitFor(() -> "0".equals(count.getText().toString()));

        AppPrefs.setAppInstallRegId(main, null);
        // With the stored registration id cleared, a boot broadcast must register for pushes
        // again.
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Flow.waitFor(() -> AppPrefs.getAppInstallRegId(main) != null);
    }

    @Test
    public void orderingWithAnUnverifiedEmailOffersToSendTheMailOrChangeTheEmail() throws Exception {
        main.drawer.onMenuSelected("Order Now");
        EmailVerifyDialog dialog = Flow.waitForFragment(main, EmailVerifyDialog.class);
        Button send = dialog.getView().findViewById(R.id.send_email_btn);
        assertEquals("Send Email!", send.getText().toString());
        send.performClick();
        Flow.waitFor(() -> backend.seed().has("verification_emails"));
        assertEquals(Flow.EMAIL, backend.seed().getJSONArray("verification_emails").getString(0));
        // The seeded user's email_verified becomes 1 after the mail is sent.
        assertEquals(1, anna().getInt("email_verified"));

        Flow.click(dialog.getView(), R.id.change_email_btn);
        DialogFragment editor = (DialogFragment) fm.findFragmentByTag("fragment_edit_email");
        ((EditText) editor.getView().findViewById(R.id.txt_your_name)).setText("pay@example.com");
        editor.getView().findViewById(R.id.submit_btn).performClick();
        App app = (App) main.getApplication();
        Flow.settle(); // the dialog edits the app's user before it sends it
        assertEquals("pay@example.com", app.getCurrentUser().payment_email);
        assertEquals("pay@example.com", anna().getString("payment_email"));
    }

    @Test
    public void settingsLoadAndSaveAndLogOutLeavesASplashThatDoesNotLogIn() throws Exception {
        // Promotions are switched off in the seed before Settings loads, so the checkbox must show
        // the backend's value.
        anna().getJSONObject("settings").put("push_promos", 0);
        main.drawer.onMenuSelected("Settings");
        View view = Flow.waitForFragment(main, SettingsFragment.class).getView();
        CheckBox promotions = view.findViewById(R.id.promotions);
        CheckBox rewards = view.findViewById(R.id.rewards);
        Flow.waitFor(rewards::isChecked);
        assertFalse(promotions.isChecked());
        rewards.performClick();
        main.getSubmitButtonRight().performClick();
        // Only the toggled rewards setting changes on save; push_promos stays 0.
        Flow.waitFor(() -> anna().getJSONObject("settings").getInt("push_rewards") == 0);
        assertEquals(0, anna().getJSONObject("settings").getInt("push_promos"));

        view.findViewById(R.id.logout).performClick();
        SplashScreen splash = Flow.next(main, SplashScreen.class);
        // Logging out removes the user's registration id on the backend.
        assertFalse(anna().has("registration_id"));
        JSONArray held = backend.seed().getJSONArray("notifications");
        for (int i = 0; i < held.length(); i++) {
            // Every notification of user 1 is left with status 1.
            assertTrue(held.getJSONObject(i).getInt("user_id") != 1 || held.getJSONObject(i).getInt("status") == 1);
        }
        assertNull(((App) main.getApplication()).getCurrentUser());
        assertNull(AppPrefs.getLastLoginMode(splash));
        Flow.idle();
        // The splash screen starts no activity, so it does not log in again.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void feedbackRefusesAnEmptyMessageAndSendsTheVisitThenTutorialAndPoweredByShow() throws Exception {
        main.drawer.onMenuSelected("Feedback");
        View view = Flow.waitForFragment(main, FeedbackFragment.class).getView();
        Spinner visits = view.findViewById(R.id.feedback_visit);
        Flow.waitFor(() -> visits.getCount() == 3);
        // Submitting with an empty message shows a toast and sends nothing.
        main.getSubmitButtonRight().performClick();
        Flow.idle();
        assertEquals("Please complete all fields to submit your feedback", toast());
        assertFalse(backend.seed().has("feedback"));
        ((EditText) view.findViewById(R.id.feedback_msg)).setText("Great tacos");
        main.getSubmitButtonRight().performClick();
        Flow.waitFor(() -> backend.seed().has("feedback"));
        JSONObject sent = backend.seed().getJSONArray("feedback").getJSONObject(0);
        // With no choice made, the form sends the defaults: the Food area, location 2 and the
        // first visit's date.
        assertEquals("Food", sent.getString("area"));
        assertEquals(2, sent.getInt("location_id"));
        assertEquals(1700090000, sent.getInt("attendance_date"));

        main.drawer.onMenuSelected("Tutorial");
        LinearLayout dots = Flow.waitForFragment(main, TutorialFragment.class).getView().findViewById(R.id.page_selector_group);
        // The tutorial shows three page dots.
        Flow.waitFor(() -> dots.getChildCount() == 3);
        main.drawer.onMenuSelected("Powered by CircleShout");
        TextView version = Flow.waitForFragment(main, PoweredByFragment.class).getView().findViewById(R.id.powered_by_version);
        // The version text is the app name followed by " 1.0".
        assertEquals(main.getString(R.string.app_name) + " 1.0", version.getText().toString());
    }

    /** Feedback on the "not listed" visit row with no date picked is sent without a date. */
    @Test
    public void feedbackOnAnUnlistedVisitWithoutADateIsSentWithoutOne() throws Exception {
        main.drawer.onMenuSelected("Feedback");
        View view = Flow.waitForFragment(main, FeedbackFragment.class).getView();
        Spinner visits = view.findViewById(R.id.feedback_visit);
        Flow.waitFor(() -> visits.getCount() == 3);
        // Row 2 is the last of the three visits, the unlisted one, and no date is picked for it.
        visits.setSelection(2);
        Flow.idle();
        ((EditText) view.findViewById(R.id.feedback_msg)).setText("Great tacos");
        main.getSubmitButtonRight().performClick();
        Flow.waitFor(() -> backend.seed().has("feedback"));
        assertFalse(backend.seed().getJSONArray("feedback").getJSONObject(0).has("attendance_date"));
    }
}
