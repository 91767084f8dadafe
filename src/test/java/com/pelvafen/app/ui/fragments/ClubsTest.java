/*
 * Drives club flows end to end against the backend, which is reseeded for each test. Each test
 * logs in through the real login screen, then moves around by drawer menu names or view clicks.
 * Because the app's tasks run on a real thread, each check that follows an action waits through
 * Flow until its condition holds or the expected fragment is on top. Checks cover what the user
 * sees, such as side menu club rows, toasts and view texts. They also cover backend state read
 * back through APIServicesHelper with the session's access token. Helpers at the end fill the
 * social club form, feed it a picked photo and scan the side menu.
 */
package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.ClubJoinAdapter;
import com.pelvafen.app.adapters.LocationListAdapter;
import com.pelvafen.app.backend.BackendServer;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Invited;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.dialog.LocationSelectDialog;
import com.pelvafen.app.ui.menu.items.ClubMenuItem;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClubsTest {

    @Test
    public void storesAndSocialClubsListTheUsersClubsAndOpenTheirPages() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("View My Stores");
        ListView list = Flow.waitForFragment(main, ClubsFragment.class).getView().findViewById(R.id.main_panel_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ClubFragment page = Flow.waitForFragment(main, ClubFragment.class);
        // The member count text is filled only after the club's data loads, so the test waits on
        // it before reading the club name.
        Flow.waitFor(() -> "1 member".equals(text(page.getView(), R.id.club_members)));
        assertEquals("Harbor Street Club", text(page.getView(), R.id.club_name));

        Flow.click(page.getView(), R.id.club_info_members);
        UsersFragment members = Flow.waitForFragment(main, UsersFragment.class);
        ListView users = members.getView().findViewById(R.id.users_list);
        // The users list gets its adapter only when the members arrive, hence the null check
        // before the count.
        Flow.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);

        main.drawer.onMenuSelected("View My Social Clubs");
        list = Flow.waitForFragment(main, ClubsFragment.class).getView().findViewById(R.id.main_panel_list);
        assertEquals("Sunset Paddlers", ((Club) list.getAdapter().getItem(0)).name);
        list.performItemClick(null, 0, 0);
        ClubSocialFragment social = Flow.waitForFragment(main, ClubSocialFragment.class);
        // The edit button is expected to become visible once the social club loads for this user.
        Flow.waitFor(() -> social.getView().findViewById(R.id.club_info_edit_club).getVisibility() == View.VISIBLE);
    }

    @Test
    public void joiningStoreClubsAddsThemToTheSideMenu() {
        MainScreen main = Flow.loggedIn();
        // Before joining, the club must be absent from the side menu, so the later check proves
        // the join added it.
        assertFalse(menuHasClub(main, "Mission Valley Club"));
        main.drawer.onMenuSelected("Join a Store Club");
        SelectStoreFragment select = Flow.waitForFragment(main, SelectStoreFragment.class);
        ListView list = select.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount()); // Harbor Street is joined already
        // The names are read from the rows before joining so that the menu checks use exactly what
        // the list showed.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++)
            names.add(((Location) list.getAdapter().getItem(i)).club.name);
        // The row is built straight from the adapter, and its check box is toggled as a user would
        // toggle it.
        View row = list.getAdapter().getView(1, null, list);
        ((CheckBox) row.findViewById(R.id.checked)).setChecked(true);

        Flow.click(select.getView(), R.id.join_btn);
        // Waits on the application's own club list, which the test expects to reach four after
        // joining.
        Flow.waitFor(() -> ((App) main.getApplication()).getClubs().size() == 4);
        Flow.settle(); // the clubs are set before the menu is updated
        assertTrue(menuHasClub(main, names.get(0)));
        assertTrue(menuHasClub(main, names.get(1)));
    }

    @Test
    public void firstLaunchJoinsByPromoCodeAndOpensTheClub() throws Exception {
        MainScreen main = Flow.loggedIn();
        // With a null bundle, the Select Store entry is expected to show the promo code dialog.
        main.drawer.onMenuSelectedWithBundle("Select Store", null);
        PromoCodeDialog promo = Flow.waitForFragment(main, PromoCodeDialog.class);
        ((EditText) promo.getView().findViewById(R.id.promo_code)).setText("NOPE");
        Flow.click(promo.getView(), R.id.submitCodeBtn);
        // An unknown code leaves the same dialog in place and shows the server's message as a
        // toast, so the dialog is reused for the second try.
        Flow.waitFor(() -> "No club has this promo code".equals(toast()));

        ((EditText) promo.getView().findViewById(R.id.promo_code)).setText("beach");
        Flow.click(promo.getView(), R.id.submitCodeBtn);
        ClubFragment page = Flow.waitForFragment(main, ClubFragment.class);
        Flow.waitFor(() -> "Beach Boulevard Club".equals(text(page.getView(), R.id.club_name)));
        // Membership is confirmed by asking the backend directly from the test thread with the
        // session token, not by reading the UI.
        assertTrue(APIServicesHelper.getClub(main, 13, APIServicesHelper.getAccessToken(main)).isMember);
        Flow.waitFor(() -> menuHasClub(main, "Beach Boulevard Club"));
    }

    @Test
    public void invitedClubIsJoinedFromItsInvitation() throws Exception {
        // The returned server lets the test add an invitation after login, before the app fetches
        // it.
        BackendServer backend = Flow.backend();
        MainScreen main = Flow.loggedIn();
        backend.addInvitation(Flow.EMAIL, 12, 2);
        // The invitation is fetched through the app's own API call, so the bundle carries the
        // object the Club Join entry receives.
        Invited invited = APIServicesHelper.getInvitedClub(main, APIServicesHelper.getAccessToken(main));
        Bundle bundle = new Bundle();
        bundle.putSerializable("INVITED_OBJ", invited);
        main.drawer.onMenuSelectedWithBundle("Club Join", bundle);
        ClubJoinInvitedFragment join = Flow.waitForFragment(main, ClubJoinInvitedFragment.class);
        assertTrue(text(join.getView(), R.id.invited_username).contains("Ben Friend"));
        Flow.click(join.getView(), R.id.join_club_btn);
        // After joining, the app moves to the store selection screen. The test waits for that
        // screen before checking the menu.
        Flow.waitForFragment(main, SelectStoreFragment.class);
        assertTrue(menuHasClub(main, "Mission Valley Club"));
    }

    @Test
    public void createdSocialClubKeepsItsPhotoAndAnEmptyNameIsRefused() throws Exception {
        BackendServer backend = Flow.backend();
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Create a Social Club");
        ClubSocialCreateFragment form = Flow.waitForFragment(main, ClubSocialCreateFragment.class);
        // The empty name is filled first so the refused save can be checked. The returned file is
        // the photo that was picked.
        File picked = fillSocialClubForm(main, form, "");
        Flow.click(form.getView(), R.id.saveBtn);
        // An empty name sets an error on the name field. The club count stays at the two clubs the
        // logged-in user starts with, so nothing was created.
        assertNotNull(((EditText) form.getView().findViewById(R.id.club_name)).getError());
        assertEquals(2, ((App) main.getApplication()).getClubs().size());

        ((EditText) form.getView().findViewById(R.id.club_name)).setText("Dawn Patrol Surfers");
        Flow.click(form.getView(), R.id.saveBtn);
        ClubSocialInviteFragment invite = Flow.waitForFragment(main, ClubSocialInviteFragment.class);
        // parentClub is set after the create call completes, hence the wait before reading it.
        Flow.waitFor(() -> invite.parentClub != null);
        assertEquals("Dawn Patrol Surfers", invite.parentClub.name);
        // An image URL under the server's uploads path shows that the photo went through the
        // upload.
        assertTrue(invite.parentClub.image.startsWith(APIServicesHelper.server() + "/uploads/"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the image size into the options and return
        // no bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.getPath(), bounds);
        assertEquals(800, bounds.outWidth); // the upload shrank a copy, not the user's photo
        // A user carrying only an id is added to the invite list directly, skipping the picker.
        // updatedListAdapter and the idle refresh the list before sending.
        User ben = new User();
        ben.id = 2;
        invite.addUsers(new ArrayList<>(Arrays.asList(ben)));
        invite.updatedListAdapter();
        Flow.idle();
        Flow.click(invite.getView(), R.id.send_email_invites);
        // The backend keeps the invitation messages it received, and the wait looks for the club
        // name inside the message text.
        Flow.waitFor(() -> backend.invitationMessages().toString().contains("Please join my \"Dawn Patrol Surfers\" Club!"));
        assertTrue(menuHasClub(main, "Dawn Patrol Surfers"));
    }

    /** A club that no longer exists shows the server's answer on its page. */
    @Test
    public void goneClubShowsTheServersAnswer() {
        MainScreen main = Flow.loggedIn();
        // Opening a club id the backend does not have still shows the club page. The error arrives
        // as a toast.
        ScreenNavigator.showClubById(main, 999);
        Flow.waitFor(() -> "Club not found".equals(toast()));
        // The page stays on top after the failed load.
        assertTrue(ClubFragment.class.isInstance(Flow.visible(main)));
    }

    @Test
    public void failedUploadIsReportedAndNoClubIsCreated() throws Exception {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Create a Social Club");
        ClubSocialCreateFragment form = Flow.waitForFragment(main, ClubSocialCreateFragment.class);
        fillSocialClubForm(main, form, "Dawn Patrol Surfers");
        // The working server address is saved so the finally block can restore it. Without that,
        // the getClubs check below would also go to the unreachable address.
        String server = APIServicesHelper.server();
        System.setProperty("app.server.url", "http://127.0.0.1:9"); // the file store is unreachable
        try {
            Flow.click(form.getView(), R.id.saveBtn);
            // The failure is reported through the app's string resource, so the expected text
            // comes from the same resource.
            Flow.waitFor(() -> main.getString(R.string.image_uploading_not_supported).equals(toast()));
        } finally {
            System.setProperty("app.server.url", server);
        }
        // The form is still shown and the backend still lists two clubs, so the failed upload
        // created no club.
        assertTrue(ClubSocialCreateFragment.class.isInstance(Flow.visible(main)));
        assertEquals(2, APIServicesHelper.getClubs(main, APIServicesHelper.getAccessToken(main)).size());
    }

    @Test
    public void ownerEditsMutesAndDeletesASocialClub() throws Exception {
        MainScreen main = Flow.loggedIn();
        ClubSocialFragment page = openSocialClub(main);
        Flow.click(page.getView(), R.id.club_info_edit_club);
        ClubSocialCreateFragment form = Flow.waitForFragment(main, ClubSocialCreateFragment.class);
        ((EditText) form.getView().findViewById(R.id.club_name)).setText("Moonlight Paddlers");
        // A new photo is picked so the edit save also uploads an image.
        pickPhoto(form);
        Flow.click(form.getView(), R.id.saveBtn);
        ClubSocialFragment edited = Flow.waitForFragment(main, ClubSocialFragment.class);
        // Saving returns to a club page. The wait holds until its club has loaded and the name
        // view shows the new value.
        Flow.waitFor(() -> edited.currentClub != null && "Moonlight Paddlers".equals(text(edited.getView(), R.id.club_name)));
        assertTrue(menuHasClub(main, "Moonlight Paddlers"));
        // The viewer fragment's tag is built from the club's image URL, so it can be found only
        // after currentClub is set.
        Flow.click(edited.getView(), R.id.club_icon); // the full-size photo, read back from the upload
        ImageViewFragment photo = (ImageViewFragment) main.getSupportFragmentManager().findFragmentByTag("ImageView" + edited.currentClub.image);
        assertTrue(photo.isVisible());
        // Back closes the photo viewer and returns to the club page.
        main.onBackPressed();

        Flow.click(edited.getView(), R.id.club_settings);
        ClubEditSettingsFragment settings = Flow.waitForFragment(main, ClubEditSettingsFragment.class);
        ((CheckBox) settings.getView().findViewById(R.id.receive_notifications)).setChecked(false);
        Flow.waitFor(() -> "Settings updated".equals(toast()));
        assertFalse(APIServicesHelper.getClub(main, 21, APIServicesHelper.getAccessToken(main)).push);

        main.onBackPressed();
        // The edit form is looked up by its tag instead of waiting for it, because the click has
        // already run its transaction through Flow.click's idle.
        Flow.click(Flow.waitForFragment(main, ClubSocialFragment.class).getView(), R.id.club_info_edit_club);
        form = (ClubSocialCreateFragment) main.getSupportFragmentManager().findFragmentByTag("CreateSocialClub");
        Flow.click(form.getView(), R.id.delete_club);
        // Deleting asks for confirmation first, and the test confirms with the dialog's left
        // button.
        TwoButtonsDialog confirm = (TwoButtonsDialog) main.getSupportFragmentManager().findFragmentByTag("TwoButtonsPopup");
        confirm.getDialog().findViewById(R.id.left_button).performClick();
        Flow.waitFor(() -> !menuHasClub(main, "Moonlight Paddlers"));
        // After deletion the backend's club list for this user no longer has the club's id.
        assertNull(APIServicesHelper.getClubs(main, APIServicesHelper.getAccessToken(main)).stream().filter(c -> c.id == 21).findAny().orElse(null));
    }

    @Test
    public void leavingAClubRemovesItFromTheSideMenu() {
        // Logs in as a second seeded account, which is expected to belong to this social club and
        // to a store club.
        MainScreen main = Flow.loggedIn("ben@example.com", "friend456");
        assertTrue(menuHasClub(main, "Taco Tuesday Crew"));
        Flow.click(openSocialClub(main).getView(), R.id.club_settings);
        ClubEditSettingsFragment settings = Flow.waitForFragment(main, ClubEditSettingsFragment.class);
        // Leaving drops only the social club from the side menu. The store club row must remain.
        Flow.click(settings.getView(), R.id.leave_club);
        Flow.waitFor(() -> !menuHasClub(main, "Taco Tuesday Crew"));
        assertTrue(menuHasClub(main, "Mission Valley Club"));
    }

    @Test
    public void socialClubSearchFindsAndJoinsAClub() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("View My Social Clubs");
        ClubsFragment clubs = Flow.waitForFragment(main, ClubsFragment.class);
        Flow.click(clubs.getView(), R.id.find_social_club);
        // The search screen is found by its tag, so the idle is needed to run the transaction that
        // adds it.
        Flow.idle();
        ClubsSocialSearchFragment search = (ClubsSocialSearchFragment) main.getSupportFragmentManager().findFragmentByTag("SearchSocialClubs");
        ((EditText) search.getView().findViewById(R.id.social_clubs_search_text)).setText("taco");
        Flow.click(search.getView(), R.id.social_clubs_search_btn);
        ListView found = search.getView().findViewById(R.id.social_clubs_list);
        // The results list gets its adapter only after the search answer arrives.
        Flow.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("Taco Tuesday Crew", text(row, R.id.bar_name));
        // The join button inside the result row joins directly, and the side menu picks up the
        // club.
        row.findViewById(R.id.join_store_club_btn).performClick();
        Flow.waitFor(() -> menuHasClub(main, "Taco Tuesday Crew"));
        main.onBackPressed();
        ListView list = Flow.waitForFragment(main, ClubsFragment.class).getView().findViewById(R.id.main_panel_list);
        // Back returns to the social clubs list, which is expected to show two clubs after the
        // join.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void friendIsInvitedIntoAChosenClub() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("My Wahoo's Friends");
        ListView users = Flow.waitForFragment(main, UsersFragment.class).getView().findViewById(R.id.users_list);
        // The friends list has its adapter only once loaded. The seeded friend is its one row.
        Flow.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
        View row = users.getAdapter().getView(0, null, users);
        // The row's invite button opens the club picker, and the idle runs the transaction so the
        // picker can be found by its tag.
        row.findViewById(R.id.invite_to_club).performClick();
        Flow.idle();
        SelectClubFragment select = (SelectClubFragment) main.getSupportFragmentManager().findFragmentByTag("SelectClub");
        ListView clubs = select.getView().findViewById(R.id.main_panel_list);
        // Waits for the two clubs the user can invite into, then checks the first one.
        Flow.waitFor(() -> clubs.getAdapter() != null && clubs.getAdapter().getCount() == 2);
        ((CheckBox) clubs.getAdapter().getView(0, null, clubs).findViewById(R.id.checked)).setChecked(true);
        Flow.click(select.getView(), R.id.join_btn);
        // Success is seen only through the toast text.
        Flow.waitFor(() -> "Invitation(s) was sent".equals(toast()));
    }

    @Test
    public void clubsSortByNameIgnoringCaseAndStoresWithTheUsersClubsFirst() {
        MainScreen main = Flow.loggedIn();
        List<Club> clubs = new ArrayList<>(Arrays.asList(new Club("beta"), new Club("Alpha"), new Club("gamma")));
        // The adapter reorders the clubs it is given. For example, the input beta, Alpha, gamma is
        // expected to read Alpha, beta at the first two positions.
        ClubJoinAdapter joinAdapter = new ClubJoinAdapter(main, clubs);
        assertEquals("Alpha", ((Club) joinAdapter.getItem(0)).name);
        assertEquals("beta", ((Club) joinAdapter.getItem(1)).name);

        // The store whose club the user already belongs to comes first. The other two follow in
        // the order asserted, which here is by name.
        LocationListAdapter stores = new LocationListAdapter(main, ((App) main.getApplication()).getLocations());
        assertEquals("Harbor Street", ((Location) stores.getItem(0)).name); // Anna's store club
        assertEquals("Beach Boulevard", ((Location) stores.getItem(1)).name);
        assertEquals("Mission Valley", ((Location) stores.getItem(2)).name);
    }

    // helpers

    private static File fillSocialClubForm(MainScreen main, ClubSocialCreateFragment form, String name) throws Exception {
        // Fills every text field with the given name, which may be empty, and picks the first of
        // the three locations from the dialog. It then attaches a photo and returns that photo's
        // file.
        View v = form.getView();
        ((EditText) v.findViewById(R.id.club_name)).setText(name);
        ((EditText) v.findViewById(R.id.club_description)).setText("Early sessions, breakfast burritos after");
        ((EditText) v.findViewById(R.id.hang_out)).setText("Harbor Street");
        ((EditText) v.findViewById(R.id.group)).setText("Saturdays 6 AM");
        Flow.click(v, R.id.fav_wahoo_location_area);
        // The location picker is a Dialog, so it is fetched as the latest dialog shown. That must
        // be the one this click opened.
        LocationSelectDialog dialog = (LocationSelectDialog) ShadowDialog.getLatestDialog();
        ListView locations = dialog.findViewById(R.id.clubs_list);
        // The dialog's list is filled after loading, so the wait holds until its three locations
        // are present.
        Flow.waitFor(() -> locations.getAdapter() != null && locations.getAdapter().getCount() == 3);
        locations.performItemClick(null, 0, 0);
        return pickPhoto(form);
    }

    /** The gallery's answer to the form's photo request (request code 50). */
    private static File pickPhoto(ClubSocialCreateFragment form) throws Exception {
        // The image is 800 pixels wide, which is the width checked later to show that the file on
        // disk was left unchanged.
        File photo = File.createTempFile("club", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo button is clicked first, then the result is handed straight to
        // onActivityResult instead of coming back from another activity.
        Flow.click(form.getView(), R.id.select_photo);
        form.onActivityResult(50, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    private static ClubSocialFragment openSocialClub(MainScreen main) {
        main.drawer.onMenuSelected("View My Social Clubs");
        ListView list = Flow.waitForFragment(main, ClubsFragment.class).getView().findViewById(R.id.main_panel_list);
        list.performItemClick(null, 0, 0);
        ClubSocialFragment page = Flow.waitForFragment(main, ClubSocialFragment.class);
        // The social page shows its club only after loading, so callers get a page whose
        // currentClub is set.
        Flow.waitFor(() -> page.currentClub != null);
        return page;
    }

    private static boolean menuHasClub(MainScreen main, String name) {
        return clubPosition(main, name) >= 0;
    }

    /**
     * Scans the side menu adapter for a ClubMenuItem whose title equals the name exactly. It
     * returns the first match's position, or -1 when there is none. Menu items of other types are
     * ignored even if their text matches.
     */
    private static int clubPosition(MainScreen main, String name) {
        Adapter menu = ((ListView) main.findViewById(R.id.menu_list)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++)
            if (menu.getItem(i) instanceof ClubMenuItem && name.equals(((ClubMenuItem) menu.getItem(i)).getTitle()))
                return i;
        return -1;
    }

    private static String toast() {
        // Reads the message view inside the latest toast's custom view. It returns null when no
        // toast has been shown yet, so a wait on it keeps polling.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.toast_message);
    }

    private static String text(View root, int id) {
        // String.valueOf turns the view's CharSequence into a String so callers can compare it
        // with equals.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
