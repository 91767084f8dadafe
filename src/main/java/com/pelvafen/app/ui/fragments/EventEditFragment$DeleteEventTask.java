/*
 * Background task that deletes a club on the server and reloads the app's club list, with a
 * progress dialog shown meanwhile and the fragment closed afterwards. doInBackground returns null
 * on success or the APIError message, which onPostExecute shows as a toast.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class EventEditFragment$DeleteEventTask extends AsyncTask<Void, Void, String> {
    final EventEditFragment fragment;
    private Club club;
    private ClubScreen targetScreen;

    public EventEditFragment$DeleteEventTask(EventEditFragment eventEditFragment, ClubScreen targetScreen, Club club) {
        this.fragment = eventEditFragment;
        this.targetScreen = targetScreen;
        this.club = club;
    }

    protected void onPreExecute() {
        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.deleting));
    }

    protected String doInBackground(Void... params) {
        String errorMsg = null;
        try {
            // targetScreen gives the context for the token and the API calls, and through its
            // application it gives the App object that holds the cached club list.
            String token = APIServicesHelper.getAccessToken(targetScreen);

            // 1. delete club from server
            APIServicesHelper.deleteClub(targetScreen, club.id, token);

            // 2. reload list of clubs from the server
            ((App) targetScreen.getApplication()).setClubs(APIServicesHelper.getClubs(targetScreen, token));
        } catch (APIError e) {
            Logger.logException(e);
            errorMsg = e.getMessage();
        }

        return errorMsg;
    }

    protected void onPostExecute(String result) {
        fragment.closeProgressDialog();
        if (result != null) {
            fragment.showToast(result);
        }

        // The sliding menu and the fragment are closed whether or not the deletion failed.
        targetScreen.getSlidingMenu().setMenuOpen(false);

        fragment.closeFragmentAndUpdatePrev();
    }
}
