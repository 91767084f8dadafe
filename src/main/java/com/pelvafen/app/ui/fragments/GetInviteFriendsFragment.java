/*
 * Lets the user gather invitees from three sources and hand them back to the caller when Submit is
 * pressed. Those sources are address-book contacts, friends loaded from the app's API and Facebook
 * friends. Each source opens its own picker screen and passes in the current selection for that
 * source. The picker's listener then replaces the matching list and refreshes the per-source
 * counters. The three lists start out null unless the caller presets them through the setters. On
 * Submit the fragment closes and the registered listener receives all three lists as they stand,
 * nulls included.
 */
package com.pelvafen.app.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.pelvafen.app.social.facebook.FacebookHelper;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

public class GetInviteFriendsFragment extends BaseFragment {

    private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
    private static final String PARENT_GAME_KEY = "PARENT_GAME_KEY";
    private TextView club_members_invited;
    private View invite_club_members;
    private TextView local_friends_invited;
    private View invite_local_friends;
    private TextView contacts_invited;
    private View invite_contacts;
    private TextView fb_invited;
    private View invite_from_facebook;

    /**
     * Selections per source; null until preset by a setter or returned by a picker, and each is
     * handed to its picker as the pre-selected set.
     */
    ArrayList<User> localSelectedUsers;
    ArrayList<User> contactsSelectedUsers;
    ArrayList<User> fbSelectedUsers;
    /**
     * Recreated on every view creation; it only hears login results because onActivityResult
     * forwards them to it.
     */
    private CallbackManager callbackManager;
    /**
     * Receiver of the final three lists on Submit; may be null, in which case Submit just closes
     * the fragment.
     */
    onUsersSelectedListener onUsersSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();
        View view = inflater.inflate(R.layout.get_invited_contacts, container, false);

        Button submitBtn = getSubmitBtn(view);
        if (submitBtn != null) {
            submitBtn.setVisibility(View.VISIBLE);
            submitBtn.setText(getString(R.string.submit_label));
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment is closed before the listener runs, so the listener sees the
                    // lists as they were at the moment of the tap.
                    closeFragmentAndUpdatePrev();
                    if (onUsersSelectedListener != null) {
                        onUsersSelectedListener.onUsersSelected(localSelectedUsers, contactsSelectedUsers, fbSelectedUsers);
                    }
                }
            });
        }

        initTopBarTitle(view, getStringFromActivityContext(R.string.invite_label));
        initBackBtn(view);

        invite_from_facebook = findById(view, R.id.invite_from_facebook);
        invite_club_members = findById(view, R.id.invite_club_members);
        invite_local_friends = findById(view, R.id.invite_local_friends);
        invite_contacts = findById(view, R.id.invite_contacts);
        club_members_invited = findById(view, R.id.club_members_invited);
        local_friends_invited = findById(view, R.id.local_friends_invited);
        contacts_invited = findById(view, R.id.contacts_invited);
        fb_invited = findById(view, R.id.fb_invited);
        invite_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contacts screen gets the current contact selection and its result replaces
                // the list outright, even when null or empty, unlike the Facebook picker below.
                ScreenNavigator.showAddressBook(parentActivity, contactsSelectedUsers)
                        .setUsersSelectedListener(new InviteFriendsFragment.UsersSelectedListener() {
                            @Override
                            public void onUsersSelected(ArrayList<User> localUsers, ArrayList<User> contactUsers, ArrayList<String> phoneUsers) {
                                // the contacts screen reports its selection in the first list
                                contactsSelectedUsers = localUsers;
                                updateTotalInvitedNumbers();
                            }
                        });
            }
        });

        invite_local_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task per tap, since an AsyncTask instance can execute only once.
                new LoadFriendsTask(GetInviteFriendsFragment.this).execute();
            }
        });

        invite_from_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current Facebook access token the tap opens nothing here.
                if (AccessToken.getCurrentAccessToken() != null) {
                    showFBUsersList();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTotalInvitedNumbers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Facebook SDK's callback manager so login callbacks
        // registered on it can fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the user's app friends off the main thread and then opens the friend picker. It keeps
     * an explicit fragment reference for use in the UI callbacks.
     */
    class LoadFriendsTask extends AsyncTask<Void, Void, String> {

        private ArrayList<User> friendsList;
        final GetInviteFriendsFragment fragment;

        LoadFriendsTask(GetInviteFriendsFragment gameUnderlineFragment) {
            this.fragment = gameUnderlineFragment;
        }

        @Override
        protected void onPreExecute() {
            fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The token is fetched first because the friends call needs it; an APIError from
                // either call ends the attempt.
                String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
                friendsList = APIServicesHelper.getFriends(fragment.parentActivity, token);
            } catch (APIError e) {
                Logger.logException(e);
                // The error message becomes the task result while friendsList stays null.
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            fragment.closeProgressDialog();
            // On an API error both this toast and the no-friends toast below appear, because
            // friendsList is still null.
            if (s != null) {
                fragment.showToast(s);
            }
            if (friendsList != null && friendsList.size() > 0) {
                FriendsSelectorFragment selectorFragment = ScreenNavigator.showFriendsSelector(fragment.parentActivity,
                        friendsList, fragment.localSelectedUsers);
                // Keeps the signed-in user out of the list of people to pick from.
                selectorFragment.setIncludeSelf(false);
                selectorFragment.setOnFriendsSelectedListener(new FriendsSelectorFragment.OnFriendsSelectedListener() {
                    @Override
                    public void OnFriendsSelected(ArrayList<User> list) {
                        // Replaces the local selection with whatever the selector returns, then
                        // updates the counters.
                        fragment.localSelectedUsers = list;
                        fragment.updateTotalInvitedNumbers();
                    }
                });
            } else {
                fragment.showToast(fragment.parentActivity.getString(R.string.no_friends_found));
            }
        }
    }

    /**
     * On a successful Facebook login, friends are synced and the Facebook picker opens through
     * onFriendsLoadedAction; a cancel is ignored and an error is shown as a toast.
     */
    private final FacebookCallback<LoginResult> fbStatusCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            FacebookHelper.syncFriends(parentActivity, onFriendsLoadedAction);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            showToast(error.getMessage());
        }
    };
    /**
     * Run by FacebookHelper.syncFriends once syncing finishes.
     */
    final Runnable onFriendsLoadedAction = new Runnable() {
        @Override
        public void run() {
            showFBUsersList();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Each counter shows the list size or "0" when the list is null, e.g. three picked contacts
     * gives "3" and an empty list gives "0". It needs the views from onCreateView to exist.
     */
    final void updateTotalInvitedNumbers() {
        local_friends_invited.setText("" + (localSelectedUsers != null ? localSelectedUsers.size() : "0"));
        contacts_invited.setText("" + (contactsSelectedUsers != null ? contactsSelectedUsers.size() : "0"));
        fb_invited.setText("" + (fbSelectedUsers != null ? fbSelectedUsers.size() : "0"));
    }

    final void showFBUsersList() {
        ScreenNavigator.showFacebookFriends(parentActivity, fbSelectedUsers)
                .setUsersSelectedListener(new InviteFriendsFragment.UsersSelectedListener() {
                    @Override
                    public void onUsersSelected(ArrayList<User> localUsers, ArrayList<User> contactUsers, ArrayList<String> phoneUsers) {
                        // An empty or null result keeps the previous Facebook selection rather
                        // than clearing it.
                        if (localUsers != null && localUsers.size() > 0) {
                            fbSelectedUsers = localUsers;
                            updateTotalInvitedNumbers();
                        }
                    }
                });
    }

    public onUsersSelectedListener getOnUsersSelectedListener() {
        return onUsersSelectedListener;
    }

    public void setOnUsersSelectedListener(onUsersSelectedListener onUsersSelectedListener) {
        this.onUsersSelectedListener = onUsersSelectedListener;
    }

    /**
     * Meant to be called before the fragment is shown so the counters and pickers start from an
     * existing selection.
     */
    public void setLocalSelectedUsers(ArrayList<User> localSelectedUsers) {
        this.localSelectedUsers = localSelectedUsers;
    }

    public void setContactsSelectedUsers(ArrayList<User> contactsSelectedUsers) {
        this.contactsSelectedUsers = contactsSelectedUsers;
    }

    public void setFbSelectedUsers(ArrayList<User> fbSelectedUsers) {
        this.fbSelectedUsers = fbSelectedUsers;
    }

    /**
     * Callback for the Submit button; any of the three lists may be null when that source was
     * never preset or picked.
     */
    public interface onUsersSelectedListener {
        void onUsersSelected(ArrayList<User> localSelectedUsers, ArrayList<User> contactsSelectedUsers, ArrayList<User> fbSelectedUsers);
    }
}
