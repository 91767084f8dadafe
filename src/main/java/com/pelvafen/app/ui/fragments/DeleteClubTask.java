/*
 * Deletes a club on the server and reloads the app's club list in the background. Afterwards it
 * reloads the session data and goes to Home, whether or not the deletion succeeded.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

public class DeleteClubTask extends AsyncTask<Void, Void, String> {

    final ClubEditFragment fragment;

    private Club club;
    private ClubScreen targetScreen;

    public DeleteClubTask(ClubEditFragment fragment, ClubScreen targetScreen, Club club){
        this.fragment = fragment;
        this.targetScreen = targetScreen;
        this.club = club;
    }

    @Override
    protected void onPreExecute() {
        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.deleting));
    }

    @Override
    protected String doInBackground(Void... params) {

        String error = null;
        try {

            // A club without a positive id skips the server calls, so the task returns null and
            // still goes Home.
            if (club.id > 0) {
                String token = APIServicesHelper.getAccessToken(targetScreen);
                APIServicesHelper.deleteClub(targetScreen, club.id, token);
                ((App)targetScreen.getApplication()).setClubs( APIServicesHelper.getClubs(targetScreen, token) );
            }

        } catch (Exception e) {
            Logger.logException(e);
            error = e.getMessage();
        }

        return error;
    }

    @Override
    protected void onPostExecute(String msg) {
        fragment.closeProgressDialog();

        // Any error is shown as a toast, but the session reload and the move to Home happen either
        // way.
        if(msg != null) targetScreen.showToast(msg);
        // Refresh clubs in user session
        targetScreen.getUserSession().loadData();
        fragment.parentActivity.getDrawer().onMenuSelected("Home");
    }
}
