/*
 * Robolectric tests that drive the events screens of a logged-in MainScreen through real clicks,
 * dialogs and fragments, with Flow supplying the seeded backend, the login and the waits. Each
 * test starts from Flow.loggedIn and opens the events section through the drawer with openEvents.
 * It then moves through the list, the event page, the edit form, RSVP and who's-going screens,
 * checking adapter contents, field texts and toasts. Because the app's tasks run on a real thread,
 * any step that loads or saves data waits with Flow.waitFor or Flow.waitForFragment instead of a
 * single idle. The helpers at the end find rows by event name, answer the date and time pickers,
 * and read toast text from the app's own toast view.
 */
package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** The events section lists the upcoming events; the right tab switches to the previous ones. */
    @Test
    public void eventsListShowsUpcomingOrPrevious() {
        // openEvents returns only once the list holds exactly two upcoming events, so the first
        // row can be read at once.
        EventsFragment events = openEvents(Flow.loggedIn(), 2);
        ListView list = listOf(events);
        assertEquals("Trivia Night", ((Event) list.getAdapter().getItem(0)).name);
        // The same ListView is read after the tab switch, so the switch must refill this list
        // rather than replace its view.
        events.rightButton.performClick();
        Flow.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Taco Tuesday", ((Event) list.getAdapter().getItem(0)).name);
    }

    /** Create: a club picked, local friends invited, start and end, a store, a photo; saved and listed. */
    @Test
    public void createEvent() throws Exception {
        MainScreen main = Flow.loggedIn();
        EventsFragment events = openEvents(main, 2);
        // The plus button opens a dialog listing the clubs an event can be made for, and row 0
        // picks the first.
        main.getPlusButton().performClick();
        Flow.idle();
        // the only private club: Sunset Paddlers
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.clubs_list)).performItemClick(null, 0, 0);
        // The form loads with the tasks that the pick starts, so it is waited for rather than read
        // after one idle.
        EventEditFragment edit = Flow.waitForFragment(main, EventEditFragment.class);
        assertEquals("Sunset Paddlers", edit.parentClub.name);

        // Select all and done in the selector hand the friends back to the form; the wait needs
        // both the form on top and its view rebuilt before its counter is read.
        edit.getView().findViewById(R.id.invite_local_friends).performClick();
        FriendsSelectorFragment friends = Flow.waitForFragment(main, FriendsSelectorFragment.class);
        Flow.click(friends.getView(), R.id.friends_selector_select_all_btn);
        Flow.click(friends.getView(), R.id.friends_selector_done_btn);
        Flow.waitFor(() -> Flow.visible(main) == edit && edit.getView() != null);
        assertEquals("1", ((TextView) edit.getView().findViewById(R.id.local_friends_invited)).getText().toString());

        ((EditText) edit.getView().findViewById(R.id.event_title)).setText("Beach Cleanup");
        // Tomorrow keeps the start in the future; the start at 18:00 and the end at 21:00 give the
        // three hours checked after the save.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        Flow.click(edit.getView(), R.id.start_date_panel);
        pickDateTime(day, 18);
        Flow.click(edit.getView(), R.id.end_date_panel);
        pickDateTime(day, 21);

        // The store chooser reuses the clubs_list id in its dialog and fills it from the backend,
        // so the test waits for all three stores before looking for one by name.
        Flow.click(edit.getView(), R.id.location_label);
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.clubs_list);
        Flow.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 3);
        for (int i = 0; i < stores.getAdapter().getCount(); i++) {
            if ("Beach Boulevard".equals(((Location) stores.getAdapter().getItem(i)).name)) stores.performItemClick(null, i, 0);
        }
        assertEquals("Beach Boulevard", ((EditText) edit.getView().findViewById(R.id.location_name)).getText().toString());

        // A real file in the cache directory is handed back as the picked image, so the later
        // upload has bytes that can be compared.
        File photo = new File(main.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("photo bytes".getBytes("UTF-8"));
        }
        Flow.click(edit.getView(), R.id.select_photo);
        // The photo button starts an activity for a result; feeding back RESULT_OK with the file's
        // URI stands for the user's choice.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The save goes on to the invite dialog, and the list then grows from two events to three,
        // which is why both waits are needed.
        Flow.click(edit.getView(), R.id.submit_btn_right);
        Flow.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("InviteMore") instanceof InviteEventMoreDialog);
        Flow.waitFor(() -> events.getView() != null && listOf(events).getAdapter() != null && listOf(events).getAdapter().getCount() == 3);
        ListView list = listOf(events);
        Event created = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Event e = (Event) list.getAdapter().getItem(i);
            if ("Beach Cleanup".equals(e.name)) created = e;
        }
        // If no row carries the new title, created stays null and this line fails the test.
        assertEquals("Sunset Paddlers, Beach Boulevard", created.parentClub.name + ", " + created.locationName);
        // Times are compared in seconds: 21:00 minus 18:00 is 3 × 3600 = 10800.
        assertEquals(3 * 3600, created.finishtime - created.starttime);
        // Reading the stored photo back from its URL proves the upload reached the backend with
        // the file's exact bytes.
        try (InputStream in = new URL(created.photo_url).openStream()) {
            assertEquals("photo bytes", new String(in.readAllBytes(), "UTF-8"));
        }
        assertNull(toast()); // no error from the save, upload or invitation
    }

    /** Edit: the creator opens the event, edits its title, saves; the event and the list show the change. */
    @Test
    public void editEvent() {
        MainScreen main = Flow.loggedIn();
        EventsFragment events = openEvents(main, 2);
        // openEvent returns the event's page only after its title has loaded.
        EventEditFragment shown = openEvent(main, events, "Sunset Paddle");
        // On the event's page the right submit button opens the edit form under the tag
        // "EditEvent".
        main.getSubmitButtonRight().performClick(); // Edit
        Flow.idle();
        EventEditFragment edit = (EventEditFragment) main.getSupportFragmentManager().findFragmentByTag("EditEvent");
        EditText name = edit.getView().findViewById(R.id.event_title);
        // The title field is filled by a task, so it is changed only after it shows the old title,
        // or the loaded value would overwrite the new one.
        Flow.waitFor(() -> "Sunset Paddle".equals(name.getText().toString()));
        name.setText("Sunrise Paddle");
        Flow.click(edit.getView(), R.id.submit_btn_right);
        // Both the invite dialog and the event page's updated title must appear, which shows the
        // save went through and the page reloaded.
        Flow.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("InviteMore") instanceof InviteEventMoreDialog
                && "Sunrise Paddle".equals(((TextView) shown.getView().findViewById(R.id.activity_title)).getText().toString()));
        // a new list (the one kept under the event's page shows what it loaded before, see report)
        // invite more, from the dialog that the save opens: with no Facebook friends held, Facebook offers a sign-in
        View more = main.getSupportFragmentManager().findFragmentByTag("InviteMore").getView();
        assertEquals(View.GONE, more.findViewById(R.id.invite_from_facebook).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.sign_in_with_facebook).getVisibility());
        // Invite by email opens a separate fragment, found by its tag "InviteViaMail".
        Flow.click(more, R.id.invite_by_email_btn);
        InviteViaMailFragment mail = (InviteViaMailFragment) main.getSupportFragmentManager().findFragmentByTag("InviteViaMail");
        ((EditText) mail.getView().findViewById(R.id.email_feild)).setText("carla@example.com");
        Flow.click(mail.getView(), R.id.send_email_invites);
        // The fragment's view becoming null shows that it closed after the success toast.
        Flow.waitFor(() -> "Invitation sent.".equals(toast()) && mail.getView() == null);
        // showEvents builds a new events fragment; the wait rejects the old instance so the list
        // read is a fresh load.
        ScreenNavigator.showEvents(main, null);
        Flow.waitFor(() -> Flow.visible(main) instanceof EventsFragment && Flow.visible(main) != events);
        ListView list = Flow.visible(main).getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 of the fresh list carries the renamed event, so the change reached the backend and
        // not only the open page.
        assertEquals("Sunrise Paddle", ((Event) list.getAdapter().getItem(1)).name);
    }

    /** RSVP to a friend's event, then who's going lists the answers with their guests. */
    @Test
    public void rsvpAndWhosGoing() {
        MainScreen main = Flow.loggedIn();
        EventEditFragment shown = openEvent(main, openEvents(main, 2), "Trivia Night");
        // The count reads one yes before the answer and two after it, so the user's answer adds
        // one to it.
        assertEquals("1 Yes", ((TextView) shown.getView().findViewById(R.id.yes_count)).getText().toString());
        // The RSVP button uses the id challenge_answer_correct, and its label changes to "Change
        // RSVP" once the user has answered.
        Flow.click(shown.getView(), R.id.challenge_answer_correct); // RSVP
        EventRSVPFragment rsvp = Flow.waitForFragment(main, EventRSVPFragment.class);
        Flow.click(rsvp.getView(), R.id.yes_check);
        ((EditText) rsvp.getView().findViewById(R.id.guests_num)).setText("2");
        ((EditText) rsvp.getView().findViewById(R.id.comment_field)).setText("Count me in");
        // Sending returns to the same event page, which then reloads its counts.
        Flow.click(rsvp.getView(), R.id.send_request);
        Flow.waitFor(() -> Flow.visible(main) == shown
                && "2 Yes".equals(((TextView) shown.getView().findViewById(R.id.yes_count)).getText().toString()));
        assertEquals("Change RSVP", ((TextView) shown.getView().findViewById(R.id.challenge_answer_correct)).getText().toString());

        Flow.click(shown.getView(), R.id.event_whos_going);
        EventWhosGoingFragment going = Flow.waitForFragment(main, EventWhosGoingFragment.class);
        // The guest list's adapter arrives with a task, so rows are read only once it is set.
        ListView guests = going.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> guests.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < guests.getAdapter().getCount(); i++) {
            rows.append(((User) guests.getAdapter().getItem(i)).first_name).append(";");
        }
        // Section headers are User items whose first name holds the answer, and a header appears
        // even with no guests under it, as Maybe and No show.
        assertEquals("Yes;Ben;Anna;Maybe;No;", rows.toString());
    }

    /** The club picker open at a turn of the screen is not shown again, as its choice would go nowhere. */
    @Test
    public void clubPickerIsNotShownAgainAfterATurn() {
        // recreate() rebuilds the activity as a configuration change does, while the club dialog
        // from the plus button is open.
        MainScreen main = Flow.loggedIn();
        openEvents(main, 2);
        main.getPlusButton().performClick();
        Flow.idle();
        main.recreate();
        Flow.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The form refuses a start in the past, an empty title, no end and an end before the start, each with its message. */
    @Test
    public void dateChecksRefuseTheSave() {
        // Each refusal is caused by one change to the form, so the order of steps decides which
        // check is reached.
        MainScreen main = Flow.loggedIn();
        openEvents(main, 2);
        main.getPlusButton().performClick();
        Flow.idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.clubs_list)).performItemClick(null, 0, 0);
        EventEditFragment edit = Flow.waitForFragment(main, EventEditFragment.class);
        View form = edit.getView();
        View endWarning = form.findViewById(R.id.end_date_field_warning);
        ((EditText) form.findViewById(R.id.event_title)).setText("Late Lunch");
        // Yesterday at noon puts the start in the past.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        Flow.click(form, R.id.start_date_panel);
        pickDateTime(day, 12);
        assertRefused(main, form, "Please check the start and end dates for your event");

        // Adding two days moves the start to tomorrow, so the empty end is the next thing refused.
        day.add(Calendar.DAY_OF_MONTH, 2);
        Flow.click(form, R.id.start_date_panel);
        pickDateTime(day, 12);
        assertRefused(main, form, "Event End Date can't be empty");
        assertEquals(View.VISIBLE, endWarning.getVisibility());

        Flow.click(form, R.id.end_date_panel);
        // An end at 11:00 on the start's day falls an hour before the 12:00 start.
        pickDateTime(day, 11);
        assertRefused(main, form, "Event End Date can't be before Start Date");

        Flow.click(form, R.id.end_date_panel);
        pickDateTime(day, 14);
        assertEquals(View.GONE, endWarning.getVisibility());
        ((EditText) form.findViewById(R.id.event_title)).setText(" ");
        assertRefused(main, form, "Event Title and Date can't be empty");
    }

    /**
     * A missing InviteMore dialog after the toast shows the save never went through.
     */
    static void assertRefused(MainScreen main, View form, String message) {
        Flow.click(form, R.id.submit_btn_right);
        assertEquals(message, toast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("InviteMore"));
    }

    /** Who's going: a header before each answer, guests as "+n", comments shown, no actions on oneself. */
    @Test
    public void guestsGroupedByAnswer() {
        // The adapter is built straight from an event put together here, with no backend, to check
        // the row layout alone.
        MainScreen main = Flow.loggedIn();
        User me = ((com.pelvafen.app.wahoos.App) main.getApplication()).getCurrentUser();
        Event event = new Event();
        event.yesList.add(guest(2, "Ben Friend", 1, "Bringing my cousin"));
        event.maybeList.add(guest(3, "Carla Facebook", 0, null));
        event.noList.add(guest(me.id, "Anna Tester", 0, null));
        com.pelvafen.app.adapters.EventGuestsAdapter adapter = new com.pelvafen.app.adapters.EventGuestsAdapter(main, event);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(main);
        // Each answer holds one guest, so headers fall on even positions and guests on odd ones.
        String[] rows = {"Yes", "Ben Friend +1", "Maybe", "Carla Facebook", "No", "Anna Tester"};
        assertEquals(rows.length, adapter.getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i, null, parent);
            boolean header = i % 2 == 0;
            // View type 1 marks a header row and 0 a guest row.
            assertEquals(header ? 1 : 0, adapter.getItemViewType(i));
            assertEquals(rows[i], ((TextView) row.findViewById(header ? R.id.section_name : R.id.name)).getText().toString());
            if (!header) {
                TextView info = row.findViewById(R.id.info);
                // Only a guest with a comment shows the info line; without one it is empty and
                // hidden.
                assertEquals(i == 1 ? "Bringing my cousin" : "", info.getText().toString());
                assertEquals(i == 1 ? View.VISIBLE : View.GONE, info.getVisibility());
                // Row 5 is the current user, whose row hides the expand button.
                assertEquals(i == 5 ? View.GONE : View.VISIBLE, row.findViewById(R.id.expand_btn).getVisibility());
            }
        }
    }

    /**
     * The name must hold at least two words split by a space, or reading the second part throws.
     */
    static User guest(long id, String name, int guests, String comment) {
        User user = new User((int) id);
        user.first_name = name.split(" ")[0];
        user.last_name = name.split(" ")[1];
        user.guests = guests;
        user.comment = comment;
        return user;
    }

    /**
     * The row's own view is built and clicked, so the adapter's row listener opens the event; if
     * no row matches, the wait below times out after 20 seconds.
     */
    static EventEditFragment openEvent(MainScreen main, EventsFragment events, String name) {
        ListView list = events.getView().findViewById(R.id.main_panel_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Event) list.getAdapter().getItem(i)).name)) list.getAdapter().getView(i, null, list).performClick();
        }
        EventEditFragment shown = Flow.waitForFragment(main, EventEditFragment.class);
        TextView title = shown.getView().findViewById(R.id.activity_title);
        // The page opens before its data, so the title is waited for before the caller reads
        // counts or buttons.
        Flow.waitFor(() -> name.equals(title.getText().toString()));
        return shown;
    }

    /**
     * The fragment's view must exist, or this throws; callers wait for it first.
     */
    static ListView listOf(Fragment fragment) {
        return fragment.getView().findViewById(R.id.main_panel_list);
    }

    /** The text of the latest toast (the app's toasts carry their own view). */
    static String toast() {
        // The app's toasts carry their own layout, so the text is read from toast_message rather
        // than the toast's plain text; null means no toast has been shown in this test.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    static EventsFragment openEvents(MainScreen main, int upcoming) {
        // The drawer's "Events" entry opens the section; the count must match upcoming exactly, or
        // the wait fails after 20 seconds.
        main.drawer.onMenuSelected("Events");
        EventsFragment events = Flow.waitForFragment(main, EventsFragment.class);
        ListView list = events.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == upcoming);
        return events;
    }

    /** Answers the date picker with the day, then the time picker that follows with the hour. */
    static void pickDateTime(Calendar day, int hour) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens a time picker, which becomes the latest dialog only after the
        // idle.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minutes are always 0, so the times differ by whole hours.
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle();
    }
}
