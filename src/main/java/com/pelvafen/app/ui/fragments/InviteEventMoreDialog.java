/*
 * Shows a fragment with three ways to invite people to an event: by email, by picking Facebook
 * friends, or by signing in to Facebook first. The event comes from the constructor or, after
 * recreation, from the saved-state bundle. A Facebook login result reaches onActivityResult and
 * then the CallbackManager. Its success callback syncs friends and then opens the friend picker.
 * Picked friends first get a Facebook share, after which an AsyncTask sends the invites to the API
 * with a progress dialog and a result toast.
 */
package com.pelvafen.app.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.social.facebook.FacebookHelper;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.List;

public class InviteEventMoreDialog extends BaseFragment {

    private static final String PARENT_EVENT_KEY = "PARENT_EVENT_KEY";
    /**
     * Null when built with the no-arg constructor, until it is restored from saved state.
     */
    Event parentEvent;

    private CallbackManager callbackManager;
    private Button
            close_btn, invite_by_email_btn, inviteFromFacebookBtn;
    private LoginButton signInWithFacebookBtn;

    public InviteEventMoreDialog() {
    }

    /**
     * When Android recreates the fragment it uses the no-arg constructor, so the event then
     * survives only through onSaveInstanceState and the restore in onCreateView.
     */
    public InviteEventMoreDialog(Event parentEvent) {
        this.parentEvent = parentEvent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores only on recreation; on first creation the constructor's value is kept.
        if (savedInstanceState != null) {
            parentEvent = (Event) savedInstanceState.getSerializable(PARENT_EVENT_KEY);
        }

        View view = inflater.inflate(R.layout.invite_friends_event_dialog, container, false);
        // Rebuilt with each view; onActivityResult forwards to it, so a login result arriving
        // before this line runs would hit a null manager.
        callbackManager = CallbackManager.Factory.create();

        close_btn = findById(view, R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        invite_by_email_btn = findById(view, R.id.invite_by_email_btn);
        invite_by_email_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before navigating, and the event is passed on to the email
                // invite screen.
                closeFragment();
                ScreenNavigator.showInviteViaMailForEvent(parentActivity, parentEvent,null);
            }
        });

        inviteFromFacebookBtn = findById(view, R.id.invite_from_facebook);
        inviteFromFacebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
                showFBUsersList();
            }
        });

        signInWithFacebookBtn = (LoginButton) findById(view, R.id.sign_in_with_facebook);
        // Routes the login activity's result to this fragment's onActivityResult instead of the
        // activity's.
        signInWithFacebookBtn.setFragment(this);
        signInWithFacebookBtn.registerCallback(callbackManager, fbStatusCallback);
        // The same callback is also registered on the shared LoginManager, through the same
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, fbStatusCallback);

        return view;
    }

    private final FacebookCallback<LoginResult> fbStatusCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The picker opens only after the friend sync calls onFriendsLoadedAction back.
            FacebookHelper.syncFriends(parentActivity, onFriendsLoadedAction);
        }

        // A cancelled login leaves the buttons as they are.
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
            showToast(exception.getMessage());
        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PARENT_EVENT_KEY, parentEvent);
    }

    final Runnable onFriendsLoadedAction = new Runnable() {
        @Override
        public void run() {
            showFBUsersList();
        }
    };

    /**
     * Opens the Facebook friends screen with a null list and waits for the selection through the
     * listener.
     */
    final void showFBUsersList() {
        ScreenNavigator.showFacebookFriends(parentActivity, (List) null)
                .setUsersSelectedListener(new InviteFriendsFragment.UsersSelectedListener() {
                    @Override
                    public void onUsersSelected(ArrayList<User> fbIds, ArrayList<User> users, final ArrayList<String> emails) {
                        // A null or empty Facebook selection only shows a toast, and nothing is
                        // shared or sent.
                        if (fbIds == null || fbIds.size() <= 0) {
                            showToast("Nobody was selected");
                        } else {
                            // A final copy lets the anonymous Runnable below capture the
                            // selection.
                            final ArrayList<User> finalFbIds = fbIds;
                            // The API invite runs only in the Runnable that the share calls back,
                            // so the share comes first and the invite second.
                            FacebookHelper.shareWithFriends(parentActivity, getStringFromActivityContext(R.string.facebook_share_app_message), emails, new Runnable() {
                                @Override
                                public void run() {
                                    // The invite is sent with an empty message.
                                    SendFriendsInvitesTask sendFriendsInvitesTask = new SendFriendsInvitesTask("", finalFbIds);
                                    sendFriendsInvitesTask.execute();
                                }
                            });
                        }
                    }
                });
    }

    public class SendFriendsInvitesTask extends AsyncTask<Void, Void, String> {

        private List<User> selectedUsersToInvite = new ArrayList<>();
        private String msg;

        /**
         * The given list replaces the default empty list, so a null argument leaves the field
         * null.
         */
        public SendFriendsInvitesTask(String msg, List selectedUsers) {
            this.msg = msg;
            this.selectedUsersToInvite = selectedUsers;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getStringFromActivityContext(R.string.sending));
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Null means success; onPostExecute picks the success toast from that.
            String errorMsg = null;
            try {
                String token = APIServicesHelper.getAccessToken(parentActivity);
                // The club id and the event id are cast to int before the call.
                APIServicesHelper.inviteFriendsIntoEvent(parentActivity, selectedUsersToInvite,
                        (int) parentEvent.getParentClub().id, (int) parentEvent.id,
                        msg, token);
            } catch (APIError e) {
                Logger.logException(e);
                // Only APIError is caught, and its message becomes the toast text.
                errorMsg = e.getMessage();
            }
            return errorMsg;
        }

        @Override
        protected void onPostExecute(String err) {
            closeProgressDialog();
            if (err != null) {
                showToast(err);
            } else {
                showToast(getStringFromActivityContext(R.string.invitation_sent));
            }
        }
    }

    /**
     * Exactly one of the two Facebook buttons is shown, chosen by whether the App's members are
     * non-null, and the shown one gets the invite-via-Facebook label.
     */
    private void refreshFacebookButton() {
        if (((App) parentActivity.getApplication()).getMembers() != null) {
            inviteFromFacebookBtn.setVisibility(View.VISIBLE);
            inviteFromFacebookBtn.setText(getStringFromActivityContext(R.string.invite_via_facebook));
            signInWithFacebookBtn.setVisibility(View.GONE);
        } else {
            signInWithFacebookBtn.setVisibility(View.VISIBLE);
            signInWithFacebookBtn.setText(getStringFromActivityContext(R.string.invite_via_facebook));
            inviteFromFacebookBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, fbStatusCallback would never receive the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check repeats on each resume, so the buttons reflect a login that has just finished.
        refreshFacebookButton();
    }
}
