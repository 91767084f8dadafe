/*
 * Carries the activity, the friendsMode flag and the optional onComplete from FriendsFetchTask to
 * FriendsLoadTask, and makes the screen changes that end a full login. friendsMode true means
 * refresh the friends and run onComplete; false means a full login that ends on the main screen or
 * the splash screen.
 */
package com.pelvafen.app.social.facebook;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.SplashScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSyncFlow {

    Runnable onComplete = null;
    FragmentActivity activity;
    boolean friendsMode;

    public FriendsSyncFlow(FragmentActivity activity, boolean friendsMode) {
        this.activity = activity;
        this.friendsMode = friendsMode;
        this.onComplete = null;
    }

    public FriendsSyncFlow(FragmentActivity activity, boolean friendsMode, Runnable onComplete) {
        this.activity = activity;
        this.friendsMode = friendsMode;
        this.onComplete = onComplete;
    }

    /**
     * Opens the main screen with NEW_TASK and CLEAR_TOP and finishes the current activity. On a
     * first launch it adds the extra that asks for the Select Store page.
     */
    void goToMainScreen(boolean isFirstLaunch) {
        Intent intent = new Intent(activity, MainScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (isFirstLaunch) {
            // select store for first time
            intent.putExtra("GOTO_PAGE_TITLE", "Select Store");
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Restarts the splash screen the same way; FriendsLoadTask calls it after a login error that
     * is not an alert.
     */
    final void goToSplash() {
        Intent intent = new Intent(activity, SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Starts FriendsLoadTask with the reply's data array. A null reply, a reply with no non-null
     * data entry, or text that is not JSON stops the flow here, with no screen change and no
     * onComplete.
     */
    public void handleFriendsResponse(String result) {

        if (result != null) {
            JSONObject friendsObj;
            try {
                friendsObj = new JSONObject(result);
                if (friendsObj.has("data") && !friendsObj.isNull("data")) {
                    JSONArray friends = friendsObj.getJSONArray("data");
                    new FriendsLoadTask(this, friends).execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
