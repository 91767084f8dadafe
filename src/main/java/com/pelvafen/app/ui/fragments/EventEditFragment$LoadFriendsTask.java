/*
 * Fetches the user's friends from the server, then opens the friends selector with the current
 * local picks preselected and sends the new selection back to the fragment. Each run fetches its
 * own list; nothing is kept between taps.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

class EventEditFragment$LoadFriendsTask extends AsyncTask<Void, Void, String> {
    final EventEditFragment fragment;
    /**
     * Stays null when the request fails.
     */
    private ArrayList<User> friendsList;

    EventEditFragment$LoadFriendsTask(EventEditFragment eventEditFragment) {
        fragment = eventEditFragment;
    }

    protected void onPreExecute() {
        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
    }

    protected String doInBackground(Void... params) {
        String msg = null;

        try {
            String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
            friendsList = APIServicesHelper.getFriends(fragment.parentActivity, token);
        } catch (APIError e) {
            Logger.logException(e);
            msg = e.getMessage();
        }

        return msg;
    }

    protected void onPostExecute(String result) {
        fragment.closeProgressDialog();
        if (result != null) {
            fragment.showToast(result);
        }
        // On a failed request both the error toast and the no-friends toast appear, because
        // friendsList is still null; an empty list shows only the second toast.
        if (friendsList != null && friendsList.size() > 0) {
            // localSelectedUsers is passed as the current selection, so reopening the selector
            // keeps the earlier choices.
            FriendsSelectorFragment friendsSelector = ScreenNavigator.showFriendsSelector(fragment.parentActivity, friendsList, fragment.localSelectedUsers);
            friendsSelector.setTitle(fragment.getStringFromActivityContext(R.string.select_local_friends));
            friendsSelector.setIncludeSelf(false);
            friendsSelector.setShowJoinPanel(false);
            friendsSelector.setOnFriendsSelectedListener(new EventEditFragment$LoadFriendsTask$1(this));
        } else {
            fragment.showToast(fragment.parentActivity.getString(R.string.you_have_no_friends));
        }
    }
}
