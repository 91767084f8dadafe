/*
 * Sends club invitations in the background for a list of users, with a prepared message body. On
 * success it goes to Home and, if the fragment is still attached, offers the dialog for inviting
 * more friends.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

public class SendFriendsInvitesTask extends AsyncTask<Void, Void, String> {

    final ClubEditFragment fragment;

    private ArrayList<User> localUserList;
    private String msg;
    private Activity targetScreen;
    private Club club;

    public SendFriendsInvitesTask(ClubEditFragment fragment, Activity targetScreen, ArrayList<User> localUserList, Club club, String msg){
        this.fragment = fragment;
        this.targetScreen = targetScreen;
        this.localUserList = localUserList;
        this.club = club;
        this.msg = msg;
    }

    @Override
    protected String doInBackground(Void... arg0) {

        String error = null;

        try {
            // The token is fetched with the fragment's activity, while the invite call uses the
            // activity passed to the constructor.
            String token = APIServicesHelper.getAccessToken(fragment.parentActivity);

            // club.id is cast to int for the invite call.
            APIServicesHelper.inviteFriendsIntoClub(targetScreen, this.localUserList, (int)club.id, this.msg, token);
        } catch (APIError e) {
            Logger.logException(e);
            error = e.getMessage();
        }

        return error;
    }


    @Override
    protected void onPostExecute(String msg) {
        // A failed invite shows its message and stays on the screen.
        if (msg != null) fragment.showToast(msg);

        // Moving Home and showing the dialog needs both a successful call and a non-empty list.
        if (msg == null && localUserList != null && localUserList.size() > 0) {
            fragment.parentActivity.getDrawer().onMenuSelected("Home");

            // The dialog needs the fragment to still be attached, because the task finishes after
            // the screen may have changed.
            if(fragment.isAdded()) fragment.showOtherInvitesInviteDialog(club);
        }
    }
}
