/*
 * Wraps the Facebook SDK for three jobs: sharing links (event posts, app invites and invites that
 * tag friends), logging in or out, and starting the friend sync. The sharing paths check for a
 * current access token or the publish_actions grant, and start a publish-permission login when it
 * is missing. Apart from shareWithFriends with no ids, a caller's onComplete runs only when a
 * share succeeds. The sync paths take the user's Facebook id from the App's current user, or fetch
 * it with a Graph "me" request, then pass it with the token to FriendsFetchTask, whose
 * FriendsSyncFlow chooses between a friends-only refresh and a full app login.
 */
package com.pelvafen.app.social.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ApiResponseParser;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FacebookHelper {

    /**
     * Permissions for a read login: profile, email address and friend list.
     */
    public static final List<String> readPermissions = Arrays.asList("public_profile", "email", "user_friends");
    /**
     * The single permission requested whenever posting is needed; publishEvent checks the current
     * grants for this same name.
     */
    public static final List<String> publishPermissions = Arrays.asList("publish_actions");

    /**
     * Opens the share dialog for an invite that tags the given Facebook ids. With a null or empty
     * list there is nobody to tag, so onComplete runs at once and nothing is shown. With no
     * current access token the call does nothing and onComplete never runs.
     */
    public static void shareWithFriends(Activity activity, String message, List<String> uids, Runnable onComplete) {
        ShareLinkContent shareContent = null;
        if (uids == null || uids.size() == 0) {
            if (onComplete != null) onComplete.run();
            return;
        }

        if (AccessToken.getCurrentAccessToken() != null) {
            shareContent = buildInviteContent(activity, message, uids);
            showShareDialog(shareContent, activity, onComplete);
        }
    }

    /**
     * Posts the event without a dialog if the current token already holds publish_actions.
     * Otherwise, including when nobody is logged in, it starts a publish-permission login and
     * shares nothing in this call.
     */
    public static void publishEvent(Activity activity, Event event, Runnable onComplete) {
        boolean hasPermissions = false;
        if (AccessToken.getCurrentAccessToken() == null) {
            hasPermissions = false;
        } else {
            Set<String> grants = AccessToken.getCurrentAccessToken().getPermissions();
            hasPermissions = grants.contains("publish_actions");
        }

        if (!hasPermissions) {
            logInToPublish(activity, event, onComplete);
        } else {
            shareEventLink(activity, event, onComplete);
        }
    }

    public static void logInToPublish(Activity activity, Event event, Runnable onComplete) {
        LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissions);
    }

    /**
     * Builds a link post from the event's name, description and photo, pointing at the app's store
     * page from resources, and sends it with ShareApi, which posts directly with no dialog.
     * Nothing is sent when there is no current profile. Cancel and error are only logged, so
     * onComplete runs on success alone.
     */
    private static void shareEventLink(Activity activity, Event event, final Runnable onComplete) {
        Profile profile = Profile.getCurrentProfile();

        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(event.name)
                .setContentDescription(event.description)
                .setContentUrl(Uri.parse(activity.getString(R.string.android_play_app_url)))
                .setImageUrl(Uri.parse(event.photo_url))
                .build();
        if(profile != null){
            ShareApi.share(linkContent, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    onShareResult(result);
                }

                private void onShareResult(Sharer.Result result) {
                    onComplete.run();
                }

                @Override
                public void onCancel() {
                    Logger.logDebug("fanhub", "doPublishEventOnFBWall cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    Logger.logError("fanhub", "doPublishEventOnFBWall error: " + error.getMessage());
                }
            });
        }
    }

    /**
     * Posts an app invite with the given message under the invite title string, linking to the
     * store page. With a token but no current profile nothing is sent; with no token it only
     * starts a publish-permission login, and the invite is not sent in that call.
     */
    public static void shareAppInvite(final Activity activity, Fragment fragment, String message, final Runnable onComplete) {
        if (AccessToken.getCurrentAccessToken() != null) {
            Profile profile = Profile.getCurrentProfile();
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(activity.getString(R.string.facebook_invite_dialog_title))
                    .setContentDescription(message)
                    .setContentUrl(Uri.parse(activity.getString(R.string.android_play_app_url)))
                    .setImageUrl(Uri.parse("http://i.imgur.com/iHWW5Hs.png?1"))
                    .build();
            if(profile != null){
                ShareApi.share(linkContent, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        onShareResult(result);
                    }

                    private void onShareResult(Sharer.Result result) {
                        onComplete.run();
                    }

                    @Override
                    public void onCancel() {
                        Logger.logDebug("fanhub", "sendMessageDialog cancelled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.logError("fanhub", "sendMessageDialog error: " + error.getMessage());
                    }
                });
            }
        } else {
            // needs login first
            LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissions);
        }

    }

    /**
     * Shows the SDK share dialog when the SDK reports that it can show link content. Otherwise it
     * logs and returns without running onComplete.
     */
    private static void showShareDialog(ShareLinkContent content, Activity activity, final Runnable onComplete) {
        Logger.logDebug("fanhub", "Facebook API Request Dialog");

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                        onShareResult(result);
                    }

                private void onShareResult(Sharer.Result result) {
                    onComplete.run();
                }

                @Override
                    public void onCancel() {
                        Logger.logDebug("fanhub", "requestApp cancelled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.logError("fanhub", "requestApp error: " + error.getMessage());
                    }
                });
            shareDialog.show(content);
        } else {
            Logger.logError("fanhub", "Can't show FB ShareDialog");
        }
    }

    /**
     * Builds the invite for shareWithFriends. HTML tags are stripped from the message before it
     * becomes the description, the link is the web home page rather than the store page, and the
     * given ids become the people tagged.
     */
    private static ShareLinkContent buildInviteContent(Activity activity, String message, List<String> uids) {
        ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();

        linkBuilder.setContentTitle(activity.getString(R.string.facebook_invite_dialog_title));
        linkBuilder.setContentDescription(AppUtils.stripHtmlTags(message));
        linkBuilder.setContentUrl(Uri.parse(activity.getString(R.string.web_home_page)));
        linkBuilder.setImageUrl(Uri.parse("http://i.imgur.com/iHWW5Hs.png?1"));
        linkBuilder.setPeopleIds(uids);

        return linkBuilder.build();
    }

    public static void logOut2() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Turns the SDK profile into a new Facebook User with first name, last name and Facebook id,
     * stores it as the App's current user, then starts a full login sync (friendsMode false). The
     * user is stored first because loadFriends reads the id back from the App's current user.
     */
    public static void loginWithProfile(final FragmentActivity activity, final Profile profile) {
        Logger.logDebug("fanhub", "FB User Response: " + profile.toString());

        User newUser = new User();
        newUser.first_name = profile.getFirstName();
        newUser.last_name = profile.getLastName();
        newUser.service_id = profile.getId();
        newUser.service = "Facebook";

        ((App) activity.getApplication()).setCurrentUser(newUser);
        loadFriends(activity, new FriendsSyncFlow(activity, false));
    }

    /**
     * Refreshes friends only (friendsMode true). When the current user has no Facebook id yet, a
     * Graph request fetches it first; otherwise the friends download starts at once. A current
     * access token is required, because its token string is read with no check.
     */
    public static void syncFriends(final FragmentActivity activity, final Runnable onComplete) {
        User currentUser = ((App) activity.getApplication()).getCurrentUser();
        if (currentUser.service_id == null || currentUser.service_id.length() == 0) {
            fetchUserId(activity, onComplete);
            return;
        }

        new FriendsFetchTask(currentUser.service_id, AccessToken.getCurrentAccessToken().getToken(),
                new FriendsSyncFlow(activity, true, onComplete)).execute();
    }

    /**
     * Starts the friends download for the App's current user with the current token; the given
     * flow decides what to do with the reply.
     */
    public static void loadFriends(Activity activity, FriendsSyncFlow flow) {
        User currentUser = ((App) activity.getApplication()).getCurrentUser();
        new FriendsFetchTask(currentUser.service_id, AccessToken.getCurrentAccessToken().getToken(), flow).execute();
    }

    /**
     * A login starts only when both an access token and the profile exist; otherwise the call is
     * ignored.
     */
    public static void onProfileReady(final FragmentActivity activity, final Profile profile) {
        if (AccessToken.getCurrentAccessToken() != null && profile != null) {
            loginWithProfile(activity, profile);
        }
    }

    /**
     * Asks the Graph API asynchronously for the logged-in user's id alone (fields=id). When the
     * reply parses to a user with a non-empty id, the friends download starts in friendsMode true
     * with that id. A null reply, a parse failure or an empty id ends the flow silently, and
     * onComplete never runs.
     */
    public static void fetchUserId(final FragmentActivity activity, final Runnable onComplete) {
        if (AccessToken.getCurrentAccessToken() != null) {
            if (AccessToken.getCurrentAccessToken() != null) {
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id");

                /* make the API call */
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    // load friends
                                    User currentUser = null;
                                    try {
                                        currentUser = ApiResponseParser.toUser(object);
                                    } catch (Exception ex) {
                                        Logger.logException(ex);
                                    }
                                    if (currentUser != null && currentUser.service_id != null && currentUser.service_id.length() > 0) {

                                        new FriendsFetchTask(currentUser.service_id, AccessToken.getCurrentAccessToken().getToken(),
                                                new FriendsSyncFlow(activity, true, onComplete)).execute();

                                    }
                                }
                            }
                        });
                request.setParameters(parameters);
                request.executeAsync();

            }
        }
    }

}
