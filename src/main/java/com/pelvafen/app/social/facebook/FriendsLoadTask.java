/*
 * Runs the second stage of the friend sync once FriendsSyncFlow has the Graph friends array.
 * onPreExecute checks Play services on the UI thread. The background step fetches the push
 * registration id when Play services are available, then either stores the friends as App members
 * (friendsMode) or performs the full app login and loads the user's data into the App and
 * preferences. onLoaded, on the UI thread, turns the resulting APIError, or its absence, into an
 * alert, a toast with a return to splash, onComplete, or the main screen.
 */
package com.pelvafen.app.social.facebook;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.Settings;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Invited;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.wahoos.SplashScreen;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIErrorAlert;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.ApiResponseParser;
import com.pelvafen.app.web.push.PlayHelper;

import java.util.ArrayList;

import org.json.JSONArray;

class FriendsLoadTask extends AsyncTask<Void, Void, APIError> {
    /**
     * Set during the full login and read in onLoaded, where a null value or isFirstLaunch sends
     * the main screen to store selection.
     */
    private Invited invited;
    private boolean pushEnabled = false;
    /**
     * Stays empty when Play services are unavailable; the login calls receive it either way.
     */
    private String pushToken = "";
    private JSONArray friendsArray;
    final FriendsSyncFlow owner;
    private Club club;

    FriendsLoadTask(FriendsSyncFlow owner, JSONArray friendsArray) {
        this.owner = owner;
        this.friendsArray = friendsArray;
    }

    @Override
    protected void onPreExecute() {
        pushEnabled = PlayHelper.checkPlayServices(owner.activity);
    }

    @Override
    protected APIError doInBackground(Void... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(APIError errorResult) {
        onLoaded(errorResult);
    }

    /**
     * Returns null on success, or the APIError to show. APIErrors thrown by the parser or the
     * server calls are caught and returned, not rethrown.
     */
    protected APIError loadInBackground(Void... params) {
        APIError errorResult = null;
        if (pushEnabled) {
            pushToken = PlayHelper.getRegistrationId(owner.activity);
        }

        if (owner.friendsMode) {
            try {
                Log.d("fanhub", "FB User Friends count: " + ((friendsArray != null) ? friendsArray.length() : "0"));

                ArrayList<User> newFriends = null;
                if (friendsArray != null) newFriends = ApiResponseParser.toFacebookUsers(friendsArray);
                // A null friends array leaves newFriends null, so the App's existing members are
                // kept.
                if (newFriends != null) {
                    ((App) owner.activity.getApplication()).setMembers(newFriends);
                }
            } catch (APIError apie) {
                errorResult = apie;
            }
        } else {
            try {
                ArrayList<User> newFriends = null;

                Log.d("fanhub", "FB User Friends count: " + ((friendsArray != null) ? friendsArray.length() : "0"));

                if (friendsArray != null) newFriends = ApiResponseParser.toFacebookUsers(friendsArray);

                String accessToken;
                // If the last login used email, it logs in again with the stored credentials;
                // otherwise it gets a server token through the registration call. Both calls pass
                // the push token.
                if ("email".equals(AppPrefs.getLastLoginMode(owner.activity))) {
                    String username = AppPrefs.getLastUsedName(owner.activity);
                    String password = AppPrefs.getLastUsedPwd(owner.activity);
                    accessToken = APIServicesHelper.loginByEmail(owner.activity, username, password, pushToken);
                } else {
                    accessToken = APIServicesHelper.getAccessTokenWithRegistration(owner.activity, pushToken);
                }
                // Every later call uses the server token from the login. No App or preference
                // setter runs until all of them have returned, so an APIError from any one leaves
                // that state unchanged.
                invited = APIServicesHelper.getInvitedClub(owner.activity, accessToken);
                if (invited != null) {
                    club = invited.invitedClub;
                }

                User loggedInUser = APIServicesHelper.getCurrentUser(owner.activity, accessToken);
                ArrayList<Club> clubs = APIServicesHelper.getClubs(owner.activity, accessToken);
                ArrayList<Location> locations = APIServicesHelper.getLocations(owner.activity, accessToken);
                ArrayList<Chat> chats = APIServicesHelper.getChats(owner.activity, accessToken);
                Settings settings = APIServicesHelper.getSettings(owner.activity, accessToken);
                ArrayList<User> friends = APIServicesHelper.getFriends(owner.activity, accessToken);

                // Only when no last known location exists is estimateCellLocation called.
                if (LocationUtils.getBestLastKnownLocation(owner.activity) == null) {
                    LocationUtils.estimateCellLocation(owner.activity);
                }

                // A null user counts as a server error even when no APIError was thrown. On
                // success the stored name and password are blanked and the mode is set to fb, so
                // the next full login takes the registration branch instead of the email one. Each
                // collection is stored only when it came back non-null.
                if (loggedInUser != null) {

                    ((App) owner.activity.getApplication()).setCurrentUser(loggedInUser);

                    AppPrefs.setCurrentUserId(owner.activity, (int) loggedInUser.id);
                    AppPrefs.setLastUsedName(owner.activity, "");
                    AppPrefs.setLastUsedPwd(owner.activity, "");
                    AppPrefs.setLastLoginMode(owner.activity, "fb");

                    if (clubs != null) {
                        ((App) owner.activity.getApplication()).setClubs(clubs);
                    }

                    if (locations != null) {
                        ((App) owner.activity.getApplication()).setLocations(locations);
                    }

                    if (chats != null) {
                        ((App) owner.activity.getApplication()).setChats(chats);
                    }

                    if (false) {
                        ((App) owner.activity.getApplication()).setConferences(null);
                    }

                    if (settings != null) {
                        ((App) owner.activity.getApplication()).setSettings(settings);
                    }

                    if (friends != null) {
                        ((App) owner.activity.getApplication()).setFriends(friends);
                    }

                    if (newFriends != null) {
                        ((App) owner.activity.getApplication()).setMembers(newFriends);
                    }

                } else {
                    errorResult = new APIError(owner.activity.getString(R.string.server_error));
                }
            } catch (APIError apie) {
                errorResult = apie;
            }
        }

        return errorResult;
    }

    /**
     * The splash progress is hidden first, whatever the outcome. An APIErrorAlert is shown as an
     * alert and the user stays on the current screen; other errors show a toast and restart the
     * splash. On success, friendsMode runs onComplete only while the activity is still open, and a
     * full login opens the main screen.
     */
    protected void onLoaded(APIError errorResult) {
        if(owner.activity instanceof SplashScreen) {
            ((SplashScreen) owner.activity).hideProgress();;
        }
        if (errorResult != null) {
            if (errorResult instanceof APIErrorAlert) {
                AppUtils.showAlertMessage(owner.activity, errorResult.getMessage());
            } else {
                Toast.makeText(owner.activity, errorResult.getMessage(), Toast.LENGTH_LONG).show();
                owner.goToSplash();
            }
        } else {
            if (owner.friendsMode) {
                if (owner.onComplete != null && owner.activity != null && !owner.activity.isFinishing()) {
                    owner.activity.runOnUiThread(owner.onComplete);
                }
            } else {
                // For example, a null invited gives true and opens store selection, while an
                // invite with isFirstLaunch false opens the main screen normally.
                owner.goToMainScreen((invited == null || invited.isFirstLaunch));
            }
        }
    }
}
