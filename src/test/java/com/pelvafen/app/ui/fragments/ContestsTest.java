/*
 * Drives the contest screens of a logged-in main screen through its UI under Robolectric, and
 * checks both what they show and what reaches the backend. Each test starts from Flow.loggedIn and
 * moves by drawer menu entries or clicks. It uses Flow's waits so asynchronous loads finish before
 * it asserts on adapter rows or views. The static helpers at the end build list rows, read texts
 * and toasts, find a pager page by entry title, and download uploaded files. openContest is shared
 * by the entry, vote and comment tests. Camera and gallery results are simulated through the
 * activity shadow, which serves the PNG bytes so an upload can be compared byte for byte.
 */
package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.model.Photo;
import com.pelvafen.app.model.game.GameContest;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/**
 * Runs every test in a Robolectric sandbox, where the activity, main looper and content resolver
 * are simulated and shadows can read started intents and shown toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestsTest {

    /** A small PNG picture, 48 x 36. */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAkCAIAAABAJy5dAAAAM0lEQVR42u3OAQkAAAgDsCcxp4nNYQ2FwQIs03VKhISEhISEhISEhISEhISEhISEhD6FFlFSBZd0J2bfAAAAAElFTkSuQmCC");

    /** The side menu's contests: the running ones with their help note and rules, then the finished ones. */
    @Test
    public void contestsListRunningAndFinished() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Contests");
        ContestsFragment contests = Flow.waitForFragment(main, ContestsFragment.class);
        ListView list = contests.getView().findViewById(R.id.main_panel_list);
        // The adapter appears only after the contests load, so the wait covers both the null
        // adapter and the count of two; asserting earlier would read a missing or empty list.
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Rows come from the adapter's getView, so each row can be checked whether or not the list
        // has laid it out.
        View first = row(list, 0);
        assertEquals("All Star Photo Contest", text(first, R.id.activity_title));
        // The button label shows the contest's phase: the first row takes entries ("Submit Photo")
        // and the second takes votes ("Vote"). Only the first shows the help note.
        assertEquals("Submit Photo", text(first, R.id.join_button));
        assertEquals(View.VISIBLE, first.findViewById(R.id.help_note).getVisibility());
        View second = row(list, 1);
        assertEquals("Jackass Photo Contest", text(second, R.id.activity_title));
        assertEquals("Vote", text(second, R.id.join_button));
        assertEquals(View.GONE, second.findViewById(R.id.help_note).getVisibility());
        // The rules panel of this row opens only after its expand button is clicked, and the check
        // reads the same row view that took the click.
        second.findViewById(R.id.expand_btn).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.activity_rules).getVisibility());

        // The right header button switches the list to the finished contests, of which one is
        // expected.
        contests.rightButton.performClick();
        Flow.waitFor(() -> list.getAdapter().getCount() == 1);
        View finished = row(list, 0);
        assertEquals("Results", text(finished, R.id.join_button));
        assertEquals("Week 10", text(finished, R.id.activity_time));
        assertEquals("Mission Valley Club", text(finished, R.id.activity_desc));

        // A finished contest's Results button opens the contest screen. Waiting for membersAdapter
        // ensures its entries are bound before the winner panel and cups are read.
        finished.findViewById(R.id.join_button).performClick();
        ContestFragment contest = Flow.waitForFragment(main, ContestFragment.class);
        Flow.waitFor(() -> contest.membersAdapter != null);
        assertEquals(View.VISIBLE, contest.getView().findViewById(R.id.winner_panel).getVisibility());
        LinearLayout members = contest.getView().findViewById(R.id.members_list);
        // Children of members_list are read by index: child 1 is the winning entry and carries the
        // cup, while child 3 is an entry without one.
        assertEquals("Fish taco tower", text(members.getChildAt(1), R.id.member_name));
        assertEquals(View.VISIBLE, members.getChildAt(1).findViewById(R.id.winner_cup).getVisibility());
        assertEquals(View.GONE, members.getChildAt(3).findViewById(R.id.winner_cup).getVisibility());
    }

    /**
     * Runs before every test, wherever it sits in the class.
     */
    @Before
    public void freshImageLoader() {
        // the app's image loader keeps the first application it saw; each test has its own
        ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
        // isForceUpdate is a static flag, so a value left by one test would otherwise carry into
        // the next test run in the same JVM.
        BaseFragment.isForceUpdate = false;
    }

    /** A club's page lists that club's contests only. */
    @Test
    public void clubPageListsTheClubsContests() {
        MainScreen main = Flow.loggedIn();
        // This menu entry lists the clubs. The click on position 0 passes a null view, which is
        // enough because the item listener goes by position.
        main.drawer.onMenuSelected("View My Stores");
        ListView clubs = Flow.waitForFragment(main, ClubsFragment.class).getView().findViewById(R.id.main_panel_list);
        clubs.performItemClick(null, 0, 0);
        ClubFragment page = Flow.waitForFragment(main, ClubFragment.class);
        // The club page fills in asynchronously, so its name is awaited before the contests link
        // is clicked.
        Flow.waitFor(() -> "Harbor Street Club".equals(text(page.getView(), R.id.club_name)));
        Flow.click(page.getView(), R.id.club_info_contests);
        ContestsFragment contests = Flow.waitForFragment(main, ContestsFragment.class);
        ListView list = contests.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The adapter's items are GameContest objects, and the first one's parentClub must be the
        // club just opened, which shows the list is filtered by club.
        assertEquals("Harbor Street Club", ((GameContest) list.getAdapter().getItem(0)).parentClub.name);
        contests.rightButton.performClick();
        // prevContestsList stays null until the finished contests have loaded. Waiting for
        // non-null before checking isEmpty separates "loaded, none" from "not loaded yet".
        Flow.waitFor(() -> contests.prevContestsList != null);
        assertTrue(contests.prevContestsList.isEmpty());
    }

    /** Entering a photo: the camera's picture is uploaded, entered and listed among the entries. */
    @Test
    public void entersCameraPhoto() throws Exception {
        MainScreen main = Flow.loggedIn();
        // openContest(main, 0, 1) opens the first running contest, the one taking entries, which
        // has one entry so far.
        ContestFragment contest = openContest(main, 0, 1);
        // The main screen's right submit button opens the photo panel for a new entry.
        main.getSubmitButtonRight().performClick();
        View view = contest.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttons_photo_panel).getVisibility());
        view.findViewById(R.id.take_photo).performClick();
        // Robolectric records the camera intent instead of starting a camera. Its EXTRA_OUTPUT URI
        // names the file the app will read the picture from.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing the PNG to that file plays the camera's part. The result then arrives as
        // RESULT_OK with a null data intent, so the app has to take the picture from the file.
        Files.write(new File(output.getPath()).toPath(), PNG);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.photo_preview_panel).getVisibility());

        ((EditText) view.findViewById(R.id.photo_title)).setText("Low tide");
        view.findViewById(R.id.submit_photo).performClick();
        // Submission is complete when the contest holds two entries, the earlier one plus the new
        // one, and the new entry is expected at index 0.
        Flow.waitFor(() -> contest.contest.members.size() == 2);
        Flow.settle(); // the contest is reloaded before the toast
        assertEquals("Contest photo submitted", toast());
        Photo entered = contest.contest.members.get(0);
        assertEquals("Low tide", entered.photo_title);
        assertEquals("Harbor Street Club", entered.location);
        // Downloading the entry's photo URL and comparing bytes shows that the camera file was
        // uploaded unchanged.
        assertArrayEquals(PNG, download(entered.photoURL));
        LinearLayout members = view.findViewById(R.id.members_list);
        assertEquals("Low tide", text(members.getChildAt(1), R.id.member_name));
    }

    /** A gallery picture (a content URI) is copied and uploaded as it is; with no picture nothing is sent. */
    @Test
    public void entersGalleryPhotoAndRefusesNone() throws Exception {
        MainScreen main = Flow.loggedIn();
        ContestFragment contest = openContest(main, 0, 1);
        main.getSubmitButtonRight().performClick();
        View view = contest.getView();
        // With no picture chosen, submit must be refused with a toast. Flow.idle runs the queued
        // work so that toast is the latest one.
        view.findViewById(R.id.submit_photo).performClick();
        Flow.idle();
        assertEquals("Photo can't be empty", toast());

        view.findViewById(R.id.select_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The shadow resolver gets a supplier for this URI that returns a fresh stream of the PNG
        // bytes on each open, so the app has to read the picture through the content resolver.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(PNG));
        // The pick result carries the chosen URI as its data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        view.findViewById(R.id.submit_photo).performClick();
        Flow.waitFor(() -> contest.contest.members.size() == 2);
        assertArrayEquals(PNG, download(contest.contest.members.get(0).photoURL));
    }

    /** Voting: the picked entry gets the vote, and the contest then shows the vote as cast. */
    @Test
    public void votesForAnEntry() {
        MainScreen main = Flow.loggedIn();
        // openContest(main, 1, 2) opens the contest in its voting phase, with two entries.
        ContestFragment contest = openContest(main, 1, 2);
        LinearLayout members = contest.getView().findViewById(R.id.members_list);
        // Child 3 of members_list is the entry voted for, and its title identifies that photo
        // after the reload.
        View entry = members.getChildAt(3);
        String title = text(entry, R.id.member_name);
        ((RadioButton) entry.findViewById(R.id.checked_member)).setChecked(true);
        main.getSubmitButtonRight().performClick();
        // ownVote becomes 1 once the backend has taken the vote and the contest has been reloaded.
        Flow.waitFor(() -> contest.contest.ownVote == 1);
        Flow.settle(); // the contest is reloaded before the toast
        assertEquals("Your vote has been submitted", toast());
        assertEquals(main.getString(R.string.thanks_for_vote_submit), text(contest.getView(), R.id.help_message_text));
        // Only the photo with the saved title may have one vote and every other must have zero, so
        // the vote cannot have landed on another entry.
        for (Photo photo : contest.contest.members) {
            assertEquals(title.equals(photo.photo_title) ? 1 : 0, photo.votesCount);
        }
        // After the reload, the voted entry's radio button reads checked and disabled, so no other
        // pick can be made.
        RadioButton voted = members.getChildAt(3).findViewById(R.id.checked_member);
        assertTrue(voted.isChecked());
        assertFalse(voted.isEnabled());
    }

    /** A user votes once per contest: a second vote (here after one cast elsewhere) is refused as the backend says. */
    @Test
    public void secondVoteIsRefused() throws Exception {
        MainScreen main = Flow.loggedIn();
        ContestFragment contest = openContest(main, 1, 2);
        Photo other = contest.contest.members.get(0);
        // A vote for the first entry is cast directly through the API helper, outside the UI. The
        // screen still offers voting while the backend already holds this user's vote.
        APIServicesHelper.voteContestPhoto(main, other, APIServicesHelper.getAccessToken(main));
        LinearLayout members = contest.getView().findViewById(R.id.members_list);
        ((RadioButton) members.getChildAt(3).findViewById(R.id.checked_member)).setChecked(true);
        main.getSubmitButtonRight().performClick();
        // The refusal text comes from the backend's answer and is shown as a toast.
        Flow.waitFor(() -> "You have already voted in this contest".equals(toast()));
        // The contest is fetched again from the backend. The votes summed over all entries must be
        // 1, so the second vote was not counted and ownVote still names the first.
        GameContest reloaded = APIServicesHelper.getContestMembers(main, (int) contest.contest.id, APIServicesHelper.getAccessToken(main));
        int votes = 0;
        for (Photo photo : reloaded.members) {
            votes += photo.votesCount;
        }
        assertEquals(1, votes);
        assertEquals(1, reloaded.ownVote);
    }

    /** An entry: its photo full size, a like, its comments and a new one; an empty comment is not sent. */
    @Test
    public void entryShowsPhotoLikesAndComments() {
        MainScreen main = Flow.loggedIn();
        ContestFragment contest = openContest(main, 1, 2);
        LinearLayout members = contest.getView().findViewById(R.id.members_list);
        View row = members.getChildAt(1);
        String title = text(row, R.id.member_name);
        // Clicking the entry's photo opens the full-size pager screen.
        row.findViewById(R.id.member_photo).performClick();
        ContestPhotoScreen screen = Flow.waitForFragment(main, ContestPhotoScreen.class);
        ViewPager pager = screen.getView().findViewById(R.id.photo_container);
        // The pager may also hold neighbouring pages, so the page is found by the entry title
        // rather than by position.
        View page = page(pager, title);
        ImageView photo = page.findViewById(R.id.contest_photo);
        Flow.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        // A bitmap height of 36 matches the test PNG, which shows the photo itself was loaded.
        assertEquals(36, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());

        page.findViewById(R.id.thumb_up).performClick();
        Flow.waitFor(() -> "1".equals(text(page, R.id.thumb_up_count)));
        // A thumb down after a thumb up moves the reaction: the down count goes to 1 and the up
        // count back to 0, so one user holds one reaction.
        page.findViewById(R.id.thumb_down).performClick();
        Flow.waitFor(() -> "1".equals(text(page, R.id.thumb_down_count)) && "0".equals(text(page, R.id.thumb_up_count)));

        page.findViewById(R.id.add_comment).performClick();
        // Sending with the comment box empty must post nothing. Had it posted, the count below
        // would reach 2 and the wait for "1" would never succeed.
        page.findViewById(R.id.send_comment).performClick();
        Flow.idle();
        ((EditText) page.findViewById(R.id.comment_text)).setText("Nice one");
        page.findViewById(R.id.send_comment).performClick();
        // page() runs again on every poll, so a page view replaced after the comment posts is
        // still found.
        Flow.waitFor(() -> "1".equals(text(page(pager, title), R.id.num_comments_count)));
        View reloaded = page(pager, title);
        LinearLayout first = reloaded.findViewById(R.id.first_comment);
        assertEquals("Nice one", text(first.getChildAt(0), R.id.comment));
        // The new comment shows the logged-in user's full name as its author.
        assertEquals("Anna Tester", text(first.getChildAt(0), R.id.name));
    }

    /** Opens the side menu's contests and the contest in the given row, and waits for its entries. */
    static ContestFragment openContest(MainScreen main, int row, int entries) {
        main.drawer.onMenuSelected("Contests");
        ListView list = Flow.waitForFragment(main, ContestsFragment.class).getView().findViewById(R.id.main_panel_list);
        // The menu lists two running contests, so row must be 0 or 1.
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        row(list, row).findViewById(R.id.join_button).performClick();
        ContestFragment contest = Flow.waitForFragment(main, ContestFragment.class);
        // The wait ends only when the entry count equals entries, so a caller's wrong count leaves
        // it waiting.
        Flow.waitFor(() -> contest.membersAdapter != null && contest.membersAdapter.getCount() == entries);
        return contest;
    }

    /** The pager's page showing the entry with the title, after a layout pass. */
    static View page(ViewPager pager, String title) {
        // Idling the main looper for 100 ms lets queued layout and posted work run, so the pager
        // has created its pages before they are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page's R.id.name text holds its entry's title.
            if (title.equals(text(pager.getChildAt(i), R.id.name))) {
                return pager.getChildAt(i);
            }
        }
        // An AssertionError reports a missing page as a test failure rather than an error.
        throw new AssertionError("No page for " + title);
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null while no toast has been shown, so callers can poll with a literal's equals.
        // The toasts use a custom view whose text is in R.id.toast_message.
        return toast == null ? null : text(toast.getView(), R.id.toast_message);
    }

    static byte[] download(String url) throws Exception {
        // Reads the whole response body. The photo URLs point at the test backend, so this returns
        // the bytes the app uploaded.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter inflate a new row that reflects its data at call
        // time.
        return adapter.getView(position, null, list);
    }

    static String text(View root, int id) {
        // Fails with ClassCastException if the id names a view that is not a TextView, and with
        // NullPointerException if no such view exists.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
