/*
 * Covers the friends, invitation and own-profile screens of a logged-in main screen, driving them
 * by menu entries and clicks and checking both views and backend state through APIServicesHelper.
 * Some tests change user: a second LoginScreen signs in another seeded account, or the helper logs
 * in or registers directly, to confirm that invitations sent by the first user reach them. The
 * shared helpers read the custom toast, wait for a tagged fragment to be visible, and download
 * uploaded files. The nested Contacts provider serves a fixed address book to the contacts picker
 * once it is registered under the contacts authority.
 */
package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import com.pelvafen.app.model.member.Invited;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.web.APIServicesHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.LoginScreen;
import java.util.Arrays;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric, whose shadows expose started intents, toasts and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsProfileTest {

    /** The text of the app's latest toast (a custom view with R.id.toast_message). */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null while no toast has been shown, so polling with a literal's equals is safe
        // from NullPointerException.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** The shown fragment with the navigator's tag (slots of the fragment list are reused). */
    @SuppressWarnings("unchecked")
    static <T extends android.support.v4.app.Fragment> T shown(MainScreen main, String tag) {
        // Both the tag lookup and isVisible are awaited, because a tagged fragment can exist
        // before it is shown.
        Flow.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        // The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller uses
        // the result.
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View row(ListView list, int position) {
        // A null convertView inflates a new row from the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Removing the only friend from their profile swaps the remove button for add, empties the
     * app's friend list, and leaves the friends screen empty when reopened.
     */
    @Test
    public void myFriendsOpensProfileAndRemovesFriend() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("My Wahoo's Friends");
        UsersFragment users = Flow.waitForFragment(main, UsersFragment.class);
        ListView list = users.getView().findViewById(R.id.users_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Ben Friend", ((User) list.getAdapter().getItem(0)).getFullName());

        row(list, 0).performClick();
        ProfileFragment profile = Flow.waitForFragment(main, ProfileFragment.class);
        View view = profile.getView();
        assertEquals("Ben Friend", ((TextView) view.findViewById(R.id.user_profile_name)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.user_profile_remove_friend_btn).getVisibility());
        Flow.click(view, R.id.user_profile_remove_friend_btn);
        Flow.waitFor(() -> "Friend removed".equals(toast()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.user_profile_add_friend_btn).getVisibility());
        // The app-wide friends list is updated as well, not only the profile's buttons.
        assertTrue(((App) main.getApplication()).getFriends().isEmpty());

        main.drawer.onMenuSelected("My Wahoo's Friends");
        UsersFragment again = Flow.waitForFragment(main, UsersFragment.class);
        ListView list2 = again.getView().findViewById(R.id.users_list);
        // Reopening the menu entry loads the list again, and it must now hold zero rows.
        Flow.waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 0);
    }
    /** The chat from a friend's profile (its drink button: DrinksTest.buyAFriendADrinkWithPaypal). */
    @Test
    public void friendsProfileOpensChat() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("My Wahoo's Friends");
        ListView list = Flow.waitForFragment(main, UsersFragment.class).getView().findViewById(R.id.users_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        row(list, 0).performClick();
        Flow.click(Flow.waitForFragment(main, ProfileFragment.class).getView(), R.id.user_profile_chat_btn);
        // The chat opens with companion id 2, the same user id that the drink purchase records in
        // for_users.
        assertEquals(2, Flow.waitForFragment(main, MessageBoardFragment.class).getCompanionId());
    }

    /**
     * A user found by search is invited to a new club, and joining that club makes them a friend
     * of the inviter.
     */
    @Test
    public void searchedUserInvitedToClubBecomesFriendByJoiningIt() throws Exception {
        MainScreen main = Flow.loggedIn();
        ScreenNavigator.showAddClubMembers(main, null, null, 21); // as a new social club opens it
        ClubSocialInviteFragment invite = Flow.waitForFragment(main, ClubSocialInviteFragment.class);
        invite.friendSearch.setText("surf");
        // The search starts from the field's IME search action rather than from a button.
        invite.friendSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FriendsSelectorFragment found = Flow.waitForFragment(main, FriendsSelectorFragment.class);
        ListView list = found.getView().findViewById(R.id.friends_selector_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dev Surfer", ((User) list.getAdapter().getItem(0)).getFullName());
        // Select all then done returns to the invite screen, whose list must then hold the one
        // chosen user.
        Flow.click(found.getView(), R.id.friends_selector_select_all_btn);
        Flow.click(found.getView(), R.id.friends_selector_done_btn);
        ClubSocialInviteFragment back = Flow.waitForFragment(main, ClubSocialInviteFragment.class);
        Flow.waitFor(() -> back.localUsersAdapter != null && back.localUsersAdapter.getCount() == 1);
        Flow.click(back.getView(), R.id.send_email_invites);
        Flow.waitFor(() -> "Done".equals(toast()));

        // Dev accepts by joining the club he was invited to, and Anna becomes his friend
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.sign_in_email)).setText("dev@example.com");
        ((EditText) login.findViewById(R.id.sign_in_password)).setText("surf789");
        login.findViewById(R.id.sign_in_btn).performClick();
        // Flow.next waits for the main screen started by this second login, which belongs to the
        // invited user.
        MainScreen dev = Flow.next(login, MainScreen.class);
        Bundle args = new Bundle();
        // The invitation fetched for this user is passed to the Club Join screen in the bundle
        // under INVITED_OBJ.
        args.putSerializable("INVITED_OBJ", APIServicesHelper.getInvitedClub(dev, APIServicesHelper.getAccessToken(dev)));
        dev.drawer.onMenuSelectedWithBundle("Club Join", args);
        Flow.click(Flow.waitForFragment(dev, ClubJoinInvitedFragment.class).getView(), R.id.join_club_btn);
        // Joining ends on the store selection screen.
        Flow.waitForFragment(dev, SelectStoreFragment.class);
        dev.drawer.onMenuSelected("My Wahoo's Friends");
        ListView friends = Flow.waitForFragment(dev, UsersFragment.class).getView().findViewById(R.id.users_list);
        Flow.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2); // Carla and Anna
        // contains matches a bare new User(1) against the loaded friends through User.equals. Id 1
        // is the inviting user.
        assertTrue(((App) dev.getApplication()).getFriends().contains(new User(1)));
    }

    @Test
    public void inviteFacebookFriendsAfterFacebookLogIn() throws Exception {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Invite Friends");
        InviteFriendsFragment invite = Flow.waitForFragment(main, InviteFriendsFragment.class);
        ((Spinner) invite.getView().findViewById(R.id.clubs_list)).setSelection(1);
        Flow.idle();
        // the phone's Facebook session: Carla's account, whose friend Dev uses the app
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "10001", Arrays.asList("user_friends")));
        Profile.setCurrentProfile(new Profile("10001", "Carla", "Facebook", "Carla Facebook"));
        // The SDK's current token and profile are static, so finally clears them even when an
        // assertion fails. Otherwise later tests would run with a signed-in session.
        try {
            Flow.click(invite.getView(), R.id.sign_in_with_facebook);
            FBFriendsListFragment fb = Flow.waitForFragment(main, FBFriendsListFragment.class);
            ListView list = fb.getView().findViewById(R.id.fb_friends_list);
            // Of the account's friends, one uses the app and is listed.
            Flow.waitFor(() -> list.getAdapter().getCount() == 1);
            assertEquals("Dev Surfer", ((User) list.getAdapter().getItem(0)).getFullName());
            Flow.click(fb.getView(), R.id.fb_friends_select_all_btn);
            Flow.click(fb.getView(), R.id.fb_friends_done_btn);
            Flow.waitFor(() -> main.getString(R.string.invitation_sent).equals(toast()));
        } finally {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
        // The invited user logs in through the helper for a token. The invitation they see names
        // club 11 and the inviting user.
        Invited invited = APIServicesHelper.getInvitedClub(main, APIServicesHelper.loginByEmail(main, "dev@example.com", "surf789", null));
        assertEquals(11, invited.invitedClub.id);
        assertEquals("Anna", invited.invited_by.first_name);
    }

    @Test
    public void myProfileEditWithPhotoAndComplete() throws Exception {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("My Profile");
        ProfileFragment profile = Flow.waitForFragment(main, ProfileFragment.class);
        Flow.click(profile.getView(), R.id.user_profile_edit_btn);
        ProfileEditFragment edit = Flow.waitForFragment(main, ProfileEditFragment.class);
        View form = edit.getView();
        // The form opens editable.
        assertTrue(form.findViewById(R.id.first_name).isEnabled());

        // a malformed email is refused before any request
        ((EditText) form.findViewById(R.id.location)).setText("San Diego");
        ((EditText) form.findViewById(R.id.email)).setText("anna-at-example");
        // The malformed email sets an error on its field, and the edit screen stays the visible
        // one.
        main.getSubmitButtonRight().performClick();
        Flow.idle();
        assertNotNull(((EditText) form.findViewById(R.id.email)).getError());
        assertSame(edit, Flow.visible(main));

        // a new photo from the gallery, uploaded on Save
        File photo = File.createTempFile("avatar", ".png");
        // An 8 x 8 bitmap is written as a PNG to a temp file, so the upload can be compared byte
        // for byte with what the server stores.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Flow.click(form, R.id.profile_avatar);
        // The avatar opens the photo choices, and select_photo asks for a gallery pick.
        Flow.click(form, R.id.select_photo);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is a file URI of the temp PNG.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ((EditText) form.findViewById(R.id.email)).setText("anna@example.com");
        ((EditText) form.findViewById(R.id.first_name)).setText("Annie");
        main.getSubmitButtonRight().performClick();
        Flow.waitFor(() -> Flow.visible(main) instanceof ProfileFragment);
        ProfileFragment shown = (ProfileFragment) Flow.visible(main);
        Flow.waitFor(() -> "Annie Tester".equals(((TextView) shown.getView().findViewById(R.id.user_profile_name)).getText().toString()));
        User self = ((App) main.getApplication()).getCurrentUser();
        // The current user's picture now points under the server's uploads path and holds exactly
        // the file's bytes.
        assertTrue(self.picture, self.picture.startsWith(APIServicesHelper.server() + "/uploads/"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), read(self.picture));

        // completing the profile: the questions and a favorite location
        Flow.click(shown.getView(), R.id.user_profile_complete_btn);
        ProfileCompleteFragment complete = Flow.waitForFragment(main, ProfileCompleteFragment.class);
        View questions = complete.getView();
        // Five free-text answers are filled, each with a text built from its view id. The favorite
        // drink is left empty.
        int[] fields = {R.id.hobbies, R.id.fav_wahoo_item, R.id.fav_sport_team, R.id.dietary_restrictions, R.id.organization_association};
        for (int id : fields) {
            ((EditText) questions.findViewById(id)).setText("answer " + id);
        }
        Flow.click(questions, R.id.save_btn);
        // Saving with the drink empty only marks that field with an error.
        assertNotNull(((EditText) questions.findViewById(R.id.fav_drink)).getError());
        ((EditText) questions.findViewById(R.id.fav_drink)).setText("Horchata");
        ((Spinner) questions.findViewById(R.id.typical_dine)).setSelection(2);
        Flow.click(questions, R.id.fav_wahoo_location_area);
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.pelvafen.app.ui.dialog.LocationSelectDialog);
        ListView locations = ShadowDialog.getLatestDialog().findViewById(R.id.clubs_list);
        // The location dialog fills asynchronously and must list three locations.
        Flow.waitFor(() -> locations.getAdapter() != null && locations.getAdapter().getCount() == 3);
        com.pelvafen.app.model.Location picked = (com.pelvafen.app.model.Location) locations.getAdapter().getItem(1);
        // Picking position 1 puts that location's name into the form.
        locations.performItemClick(null, 1, 1);
        assertEquals(picked.name, ((TextView) questions.findViewById(R.id.fav_wahoo_location)).getText().toString());
        Flow.click(questions, R.id.save_btn);
        Flow.waitFor(() -> "Profile updated".equals(toast()) && !(Flow.visible(main) instanceof ProfileCompleteFragment));

        // The profile is read back from the server with the stored auth token. It must hold the
        // drink text, the picked location's id as a string, and the dine choice's text.
        JSONObject saved = new JSONObject(new String(read(APIServicesHelper.server() + "/api/userprofile/?oauth_token="
                + AppPrefs.getAuthToken(main)), "UTF-8")).getJSONObject("data");
        assertEquals("Horchata", saved.getString("favorite_drink"));
        assertEquals(String.valueOf(picked.id), saved.getString("favorite_location"));
        assertEquals("Friends", saved.getString("typical_dine"));
    }

    @Test
    public void inviteFriendsFromFriendsContactsAndMail() throws Exception {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Invite Friends");
        InviteFriendsFragment invite = Flow.waitForFragment(main, InviteFriendsFragment.class);
        Flow.click(invite.getView(), R.id.invite_local_friends_btn);
        // With no club chosen yet, the button only shows a toast asking for one.
        assertEquals(main.getString(R.string.select_club_to_invite), toast());
        Spinner clubs = invite.getView().findViewById(R.id.clubs_list);
        clubs.setSelection(1);
        Flow.idle();
        // Position 1 of the clubs spinner is the club with id 11.
        assertEquals(11, invite.currentClub.id);

        // the app's friends
        Flow.click(invite.getView(), R.id.invite_local_friends_btn);
        LocalFriendsFragment local = Flow.waitForFragment(main, LocalFriendsFragment.class);
        ListView friends = local.getView().findViewById(R.id.local_friends_list);
        Flow.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        ((CheckBox) row(friends, 0).findViewById(R.id.is_checked)).setChecked(true);
        Flow.click(local.getView(), R.id.local_friends_done_btn);
        // The wait needs both the sent toast and the invite screen visible again.
        Flow.waitFor(() -> main.getString(R.string.invitation_sent).equals(toast()) && Flow.visible(main) == invite);

        // the phone's contacts, then the mail with their addresses
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Flow.click(invite.getView(), R.id.address_book_btn);
        AddressBookFragment book = shown(main, "AddressBook");
        Flow.click(book.getView(), R.id.contacts_picker_select_all_btn);
        Flow.click(book.getView(), R.id.contacts_picker_done_btn);
        InviteViaMailFragment mail = shown(main, "InviteViaMail");
        EditText to = mail.getView().findViewById(R.id.email_feild);
        // Each chosen address is followed by a comma, so the field ends with one.
        assertEquals("carla@example.com,dora@example.com,", to.getText().toString());
        // The message names the club selected in the spinner.
        assertTrue(((EditText) mail.getView().findViewById(R.id.message_feild)).getText().toString().contains("Harbor Street Club"));
        Flow.click(mail.getView(), R.id.send_email_invites);
        Flow.waitFor(() -> main.getString(R.string.invitation_sent).equals(toast()) && !mail.isAdded());

        // the invited users see the invitations: Ben at his next log-in, Dora when she signs up
        String ben = APIServicesHelper.loginByEmail(main, "ben@example.com", "friend456", null);
        // Registering with an invited address is enough for the new account to see its invitation.
        String dora = APIServicesHelper.registerByEmail(main, "Dora", "New", "dora@example.com", "pass1234", "CA", "female", null, "92101", null, null);
        for (String token : new String[] {ben, dora}) {
            Invited invited = APIServicesHelper.getInvitedClub(main, token);
            assertEquals(11, invited.invitedClub.id);
            assertEquals("Anna", invited.invited_by.first_name);
        }
    }

    /** The phone's address book: two contacts with an email. */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection. Each row gives four values in that order,
            // and addRow throws if the projection does not have four columns. Selection and order
            // are ignored, so every query returns both rows.
            MatrixCursor contacts = new MatrixCursor(projection);
            contacts.addRow(new Object[] {1L, "Carla Facebook", "carla@example.com", 0L});
            contacts.addRow(new Object[] {2L, "Dora New", "dora@example.com", 0L});
            return contacts;
        }
    }

    static byte[] read(String url) throws Exception {
        // Reads the whole body at the URL, such as an uploaded picture or the profile JSON.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
