/*
 * Loads the members of parentClub into parentClub.members, preselects them as club invitees when
 * there are none yet, and then refreshes the form. parentClub must be non-null, because its id is
 * read.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

public class EventEditFragment$LoadMembersTask extends AsyncTask<Void, Void, String> {
    final EventEditFragment fragment;

    public EventEditFragment$LoadMembersTask(EventEditFragment eventEditFragment) {
        fragment = eventEditFragment;
    }

    protected void onPreExecute() {
        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
    }

    protected String doInBackground(Void... params) {
        String res = null;
        try {
            String token = APIServicesHelper.getAccessToken(fragment.parentActivity);

            ArrayList<User> members = APIServicesHelper.getClubMembers(fragment.parentActivity, fragment.parentClub.id, token);
            // A null reply is stored as an empty list, so onResume finds a list rather than null
            // and does not run this task again for that reason.
            if (members != null) {
                fragment.parentClub.members = members;
            } else {
                fragment.parentClub.members = new ArrayList<User>();
            }

            // Only a load with no existing club picks preselects members, so picks the user has
            // already made are kept; fragment.me is removed from the preselected list.
            if (fragment.clubSelectedUsers == null) {
                fragment.clubSelectedUsers = fragment.parentClub.members;
                fragment.clubSelectedUsers.remove(fragment.me);
            }
        } catch (APIError e) {
            Logger.logException(e);
            res = e.getMessage();
        }

        return res;
    }

    protected void onPostExecute(String result) {
        fragment.closeProgressDialog();
        if (result != null) {
            fragment.showToast(result);
        }
        fragment.fillUIFields();
    }
}
