/*
 * Offers several ways to invite people to the club passed in through the arguments: address-book
 * contacts go to an email composer, plain email, SMS to a number picked from the phone contacts,
 * and Facebook friends. Every entry point first requires currentClub with a positive id. Facebook
 * login results come back through onActivityResult and callbackManager, which is created in
 * onCreateView and must exist before any result arrives. Chosen Facebook friends get a share
 * message, and then SendFriendsInvitesTask posts the invites to the server off the UI thread. The
 * target is a game, an event or the club, depending on currentGame.
 */
package com.pelvafen.app.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pelvafen.app.social.facebook.FacebookHelper;
import com.pelvafen.app.model.Activity;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.game.Game;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.FacebookFriendsSelector;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsSelectorFragment extends BaseFragment {

    /**
     * Request code passed when showFBUsersListSelectorNative starts the friend picker activity;
     * onActivityResult forwards every result, this one included, to callbackManager.
     */
    private static final int FRIENDS_SELCTOR_ACTIVITY = 87;
    /**
     * Phone data rows, not whole contacts, so a picked row already carries a number.
     */
    static final Uri CONTACTS_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    /**
     * Request code that onActivityResult matches to run the SMS flow.
     */
    private static final int PICK_CONTACT = 175;
    private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
    private static final String PARENT_GAME_KEY = "PARENT_GAME_KEY";
    private List<Club> clubsList;
    private List<Club> userClubsList;
    /**
     * Gate for every invite action: a null club or an id of zero or less makes each button show
     * the select-club toast instead.
     */
    Club currentClub;
    /**
     * When non-null, SendFriendsInvitesTask invites into this game or event instead of the club;
     * it is saved in onSaveInstanceState.
     */
    Activity currentGame;
    private LinearLayout club_invite_panel;
    private Spinner clubsDropDown;
    private Button inviteFromAddressBookBtn;
    private Button inviteByEmailFriendsBtn;
    private Button inviteBySmsText;
    private Button inviteFromFacebookBtn;
    private LoginButton signInWithFacebookBtn;

    AddressBookFragment addressBookFragment;
    private FBFriendsListFragment fbFriendsFragment;

    private InviteFriendsFragment.UsersSelectedListener usersSelectedListener;
    private ArrayAdapter<String> spinnerClubAdapter;

    /**
     * Copy of the club read from the arguments, kept separately from currentClub.
     */
    private Club initialClub = null;

    private OnFriendsSelectedListener onFriendsSelectedListener = null;

    /**
     * Only the club goes into the arguments bundle, so it must be Serializable; the listener lives
     * in a plain field and is not part of that bundle.
     */
    public static InviteFriendsSelectorFragment getInstance(Club parentClub, OnFriendsSelectedListener onFriendsSelectedListener) {
        InviteFriendsSelectorFragment f = new InviteFriendsSelectorFragment();
        f.setOnFriendsSelectedListener(onFriendsSelectedListener);

        Bundle args = new Bundle();
        args.putSerializable(PARENT_CLUB_KEY, parentClub);
        f.setArguments(args);
        return f;
    }

    private CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be created before the login button and LoginManager register against it, and before
        // onActivityResult calls into it.
        callbackManager = CallbackManager.Factory.create();
        Bundle intent = getArguments();
        if (intent != null) {
            // A missing key leaves currentClub null, and the buttons then only show the
            // select-club toast.
            this.currentClub  = (Club) intent.getSerializable(PARENT_CLUB_KEY);

            this.initialClub = this.currentClub;
        }

        View view = inflater.inflate(R.layout.invite_friend_selector, container, false);
        initTopBarTitle(view,getStringFromActivityContext(R.string.invite_new_users));
        userClubsList = ((App)parentActivity.getApplication()).getClubs();
        club_invite_panel = findById(view, R.id.club_invite_panel);
        inviteFromAddressBookBtn = findById(view,R.id.address_book_btn);
        inviteByEmailFriendsBtn = findById(view,R.id.invite_by_email_btn);
        inviteBySmsText = findById(view, R.id.invite_by_sms_text);
        inviteFromFacebookBtn = findById(view,R.id.invite_from_facebook);
        signInWithFacebookBtn = findById(view, R.id.sign_in_with_facebook);

        // Makes the login button start its flow from this fragment, so the result lands in this
        // fragment's onActivityResult.
        signInWithFacebookBtn.setFragment(this);
        signInWithFacebookBtn.registerCallback(callbackManager, fbStatusCallback);
        // Registers the same callback on the shared LoginManager, so a login started outside the
        // button also reaches fbStatusCallback.
        LoginManager.getInstance().registerCallback(callbackManager, fbStatusCallback);

        inviteFromAddressBookBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(currentClub != null && currentClub.id > 0){
                    // The listener is attached to the returned fragment after navigation; the
                    // address book calls it back once the user has made a choice.
                    addressBookFragment = ScreenNavigator.showAddressBook(parentActivity, null);
                    addressBookFragment.setUsersSelectedListener(new InviteFriendsFragment.UsersSelectedListener() {
                        @Override
                        public void onUsersSelected(ArrayList<User> selectedUsers, ArrayList<User> unselectedUsers, ArrayList<String> userEmails) {
                            if(selectedUsers != null && selectedUsers.size() > 0){
                                String emailLine = usersListToEmailLineString(selectedUsers,",");
                                ScreenNavigator.showInviteViaMailForClub(parentActivity, currentClub, emailLine);
                            }
                            else
                                showToast("Nobody was selected");
                        }
                    });
                } else {
                        showToast(parentActivity.getString(R.string.select_club_to_invite), Toast.LENGTH_SHORT);
                }
            }
        });

        inviteByEmailFriendsBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(currentClub != null && currentClub.id > 0){
                    // Passing null opens the club mail screen with no addresses filled in.
                    ScreenNavigator.showInviteViaMailForClub(parentActivity, currentClub, null);
                }
                else{
                    showToast(parentActivity.getString(R.string.select_club_to_invite), Toast.LENGTH_SHORT);
                }
            }
        });

        inviteBySmsText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(currentClub != null && currentClub.id > 0){
                    // ACTION_PICK on phone rows returns the chosen row's URI to onActivityResult
                    // under PICK_CONTACT.
                    Intent contactIntent = new Intent(Intent.ACTION_PICK, CONTACTS_URI);
                    contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(contactIntent, PICK_CONTACT);
                }
                else{
                    showToast(parentActivity.getString(R.string.select_club_to_invite), Toast.LENGTH_SHORT);
                }
            }
        });

        inviteFromFacebookBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(currentClub != null && currentClub.id > 0){
                    showFBUsersList();
                }
                else{
                    showToast(parentActivity.getString(R.string.select_club_to_invite), Toast.LENGTH_SHORT);
                }
            }
        });

        initBackBtn(view);
        // Chooses between the invite button and the login button before the view is shown;
        // onResume repeats this.
        refreshFacebookButton();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Let the Facebook SDK handle its login result
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Cancelled or unrelated results are ignored here; they have already been passed to
        // callbackManager above.
        if (requestCode == PICK_CONTACT && resultCode == android.app.Activity.RESULT_OK) {
            Cursor cursor = null;
            String phoneNo = "";
            List<String> allNumbers = new ArrayList<String>();
            int phoneIdx = 0;
            try {
                Uri result = data.getData();
                if(result != null){
                    // The returned URI points at the picked phone row, so querying it directly
                    // gives that row's columns.
                    cursor = parentActivity.getContentResolver()
                            .query(result, null, null, null, null);
                }
                else {
                    String id_ = result.getLastPathSegment();
                    cursor = parentActivity.getContentResolver()
                            .query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, "contact_id=?", new String[]{id_}, null);
                }

                // "data1" is the column that holds the number for phone rows; every row's value is
                // collected, and phoneNo is left holding the last one read.
                phoneIdx = cursor.getColumnIndex("data1");
                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        phoneNo = cursor.getString(phoneIdx);
                        allNumbers.add(phoneNo);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {

            }finally {
                if(cursor != null){
                    cursor.close();
                }

                // The dialog lists exactly the collected numbers; the click index picks from this
                // same array.
                final CharSequence[] items = allNumbers.toArray(new String[allNumbers.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                builder.setTitle("Choose a number");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedPhoneNumber = items[item].toString();
                        // Dashes are dropped before sending, e.g. "555-123-4567" becomes
                        // "5551234567".
                        selectedPhoneNumber = selectedPhoneNumber.replace("-", "");
                        AppUtils.sendSms(parentActivity,getSMSMessageText(), selectedPhoneNumber);
                    }
                });
                AlertDialog alert = builder.create();

                // Several numbers: let the user choose one; otherwise text the last one read
                if (allNumbers.size() > 1) {
                    alert.show();
                } else {
                    // With exactly one row, phoneNo is that number; with no rows it is still the
                    // empty string it started as.
                    String selectedPhoneNumber = phoneNo.toString();
                    selectedPhoneNumber = selectedPhoneNumber.replace("-", "");
                    AppUtils.sendSms(parentActivity,getSMSMessageText(), selectedPhoneNumber);
                }

                if (phoneNo.length() == 0) {
                }
            }
        }
    }

    /**
     * Starts FacebookFriendsSelector with FRIENDS_SELCTOR_ACTIVITY; its result arrives in
     * onActivityResult.
     */
    private void showFBUsersListSelectorNative() {
        Intent intent = new Intent(getActivity(), FacebookFriendsSelector.class);
        FacebookFriendsSelector.putPickerExtras(intent, null, true, true);
        startActivityForResult(intent, FRIENDS_SELCTOR_ACTIVITY);
    }

    private void showFBSendMessage(){
        // Shares an app invite built from the facebook_share_app_message string through
        // FacebookHelper.
        FacebookHelper.shareAppInvite(parentActivity, this, getStringFromActivityContext(R.string.facebook_share_app_message),null);
    }

    /**
     * Reached from the invite button and from onFriendsLoadedAction after a login. On a selection,
     * it first hands userEmails and the share message to FacebookHelper.shareWithFriends.
     */
    final void showFBUsersList() {
        fbFriendsFragment = ScreenNavigator.showFacebookFriends(parentActivity, null);
        fbFriendsFragment.setUsersSelectedListener(new InviteFriendsFragment.UsersSelectedListener() {
            @Override
            public void onUsersSelected(final ArrayList<User> selectedUsers, ArrayList<User> unselectedUsers, ArrayList<String> userEmails) {
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    FacebookHelper.shareWithFriends(parentActivity, getStringFromActivityContext(R.string.facebook_share_app_message),userEmails,new Runnable() {
                        @Override
                        public void run() {
                            // selectedUsers is final so this Runnable can capture it; the task
                            // sends the invites with an empty message.
                            new SendFriendsInvitesTask("", selectedUsers).execute(new Void[0]);
                        }
                    });
                } else
                    showToast("Nobody was selected");
            }
        });
    }

    /**
     * The null check covers calls made before onCreateView has bound the views.
     */
    private void refreshFacebookButton() {
        if(signInWithFacebookBtn != null){
            ArrayList<User> usersList = ((App)parentActivity.getApplication()).getMembers();

            // A non-empty member list in App shows the invite button; an empty or null list shows
            // the login button instead, both labelled with the same invite text.
            if(usersList != null && usersList.size() > 0){
                inviteFromFacebookBtn.setVisibility(View.VISIBLE);
                inviteFromFacebookBtn.setText(getStringFromActivityContext(R.string.invite_via_facebook));
                signInWithFacebookBtn.setVisibility(View.GONE);
            }
            else{
                signInWithFacebookBtn.setVisibility(View.VISIBLE);
                signInWithFacebookBtn.setText(getStringFromActivityContext(R.string.invite_via_facebook));
                inviteFromFacebookBtn.setVisibility(View.GONE);
            }
        }
    }


    /**
     * After a successful login, friends are synced and then onFriendsLoadedAction opens the friend
     * list, but only when a valid club is set. A cancelled login does nothing.
     */
    private final FacebookCallback<LoginResult> fbStatusCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult)
        {
            if(currentClub != null && currentClub.id > 0) {
                FacebookHelper.syncFriends(parentActivity, onFriendsLoadedAction);
            }
            else {
                showToast(parentActivity.getString(R.string.select_club_to_invite));
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
            // Login errors are shown to the user only through the exception's message.
            showToast(exception.getMessage());
        }
    };

    /**
     * Passed to FacebookHelper.syncFriends, which runs it once the friends are loaded, and it then
     * opens the selectable list.
     */
    final Runnable onFriendsLoadedAction = new Runnable() {
        @Override
        public void run() {
            showFBUsersList();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes which Facebook button is visible when the fragment comes back, for example
        // after the login screen.
        refreshFacebookButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are written to outState under the same keys used for the arguments.
        outState.putSerializable(PARENT_CLUB_KEY, currentClub);
        outState.putSerializable(PARENT_GAME_KEY, currentGame);
    }

    public InviteFriendsFragment.UsersSelectedListener getUsersSelectedListener() {
        return usersSelectedListener;
    }

    public void setUsersSelectedListener(InviteFriendsFragment.UsersSelectedListener usersSelectedListener) {
        this.usersSelectedListener = usersSelectedListener;
    }

    /**
     * Users with a null email are skipped, and the separator follows every email, the last one
     * included; an empty list gives "".
     */
    final String usersListToEmailLineString(List<User> list, String separator){
        StringBuilder line = new StringBuilder();

        for (User user : list) {
            if(user.email != null){
                line.append(user.email);
                line.append(separator);
            }
        }
        return line.toString();
    }

    /**
     * Reads currentClub.name and the current user's full name, so a club must be set; the SMS
     * button only starts this flow when it is.
     */
    final String getSMSMessageText(){
        StringBuilder msg = new StringBuilder();
        msg.append(getCurrentUser().getFullName())
            .append(" invited You into Bayside's club: ")
            .append(currentClub.name)
            .append(".")
            .append("\n")
            .append("You can download application for Android:")
            .append("\n")
            .append("https://play.google.com/store/apps/details?id=com.example.bayside")
            .append("\n")
            .append("and iOS:")
            .append("\n")
            .append("https://itunes.apple.com/us/app/bayside/id000000000");

        return msg.toString();
    }

    public OnFriendsSelectedListener getOnFriendsSelectedListener() {
        return onFriendsSelectedListener;
    }

    public void setOnFriendsSelectedListener(OnFriendsSelectedListener onFriendsSelectedListener) {
        this.onFriendsSelectedListener = onFriendsSelectedListener;
    }

    public interface OnFriendsSelectedListener {
        void OnFriendsSelected(ArrayList<User> selectedUsers);
    }

    /**
     * Non-static inner task that reads and may change the fragment's currentClub and currentGame,
     * and uses the fragment's progress dialog and toasts.
     */
    public class SendFriendsInvitesTask extends AsyncTask<Void, Void, String> {

        private String msg;
        private List<User> selectedUsersToInvite = new ArrayList<User>();

        public SendFriendsInvitesTask(String msg, List<User> selectedUsers) {
            this.msg = msg;
            this.selectedUsersToInvite = selectedUsers;
            // A null club becomes Club(-1), so the id casts below have an object to read; this
            // also replaces the fragment's field, which the id > 0 checks still reject.
            if(currentClub == null )
                currentClub = new Club(-1);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the network work starts; onPostExecute closes this
            // dialog.
            showProgressDialog(getStringFromActivityContext(R.string.sending));
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The token is fetched on the background thread together with the invite call.
                String accessToken = APIServicesHelper.getAccessToken(parentActivity);

                // A Game invite also sends the game's type, an Event invite does not, and an
                // Activity that is neither sends no request. Without a game, the invite goes to
                // the club.
                if (currentGame != null) {
                    if (currentGame instanceof Game) {
                        APIServicesHelper.inviteFriendsIntoGame(parentActivity, selectedUsersToInvite, (int) currentClub.id, (int) currentGame.id, ((Game) currentGame).type, msg, accessToken);
                    } else if (currentGame instanceof Event) {
                        APIServicesHelper.inviteFriendsIntoEvent(parentActivity, selectedUsersToInvite, (int) currentClub.id, (int) currentGame.id,msg, accessToken);
                    }
                }
                else {
                    APIServicesHelper.inviteFriendsIntoClub(parentActivity, selectedUsersToInvite, (int) currentClub.id, msg, accessToken);
                }
            } catch (APIError e) {
                Logger.logException(e);
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, closes the progress dialog, and toasts either the error
            // message or the sent confirmation.
            closeProgressDialog();

            if (result != null)
                showToast(result);
            else
                showToast(getStringFromActivityContext(R.string.invitation_sent));
        }
    }
}
