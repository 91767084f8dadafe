/*
 * Saves changes to an existing club in the background. It uploads a newly chosen photo if there is
 * one, sends the update and reloads the club list. On success it leaves the edit screen and either
 * sends invites or opens the club; on failure it stays put.
 */
package com.pelvafen.app.ui.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.storage.S3Helper;

import java.io.File;

public class EditClubTask extends AsyncTask<Void, Void, String> {

    final ClubEditFragment fragment;

    private Club club;
    private ClubScreen targetScreen;

    public EditClubTask(ClubEditFragment fragment, ClubScreen targetScreen, Club club){
        this.fragment = fragment;
        this.targetScreen = targetScreen;
        this.club = club;
    }

    @Override
    protected void onPreExecute() {
        fragment.showProgressDialog(targetScreen.getString(R.string.saving));
    }

    @Override
    protected String doInBackground(Void... params) {

        // Follows the same upload path as CreateClubTask: the file is resized to 640, uploaded,
        // and a null URL ends the task with a message before the update.
        if(fragment.photo_url != null) {
            File imageFile = fragment.imageLoader.getFileFromUri(Uri.parse(fragment.photo_url));
            if(imageFile != null && imageFile.exists()) {
                S3Helper s3 = S3Helper.getInstance();
                fragment.imageLoader.resizeImage(imageFile, 640);
                String image_url = s3.uploadFile(imageFile);
                if (image_url == null)
                    return fragment.parentActivity.getString(R.string.image_uploading_not_supported);
                club.image = image_url;
            }
        }


        String error = null;
        try {
            String token = APIServicesHelper.getAccessToken(targetScreen);
            APIServicesHelper.updateClub(targetScreen, club, token);

            ((App) targetScreen.getApplication()).setClubs( APIServicesHelper.getClubs(targetScreen, token) );
        } catch (APIError e) {
            Logger.logException(e);
            error = e.getMessage();
        }

        return error;
    }

    @Override
    protected void onPostExecute(String msg) {
        fragment.closeProgressDialog();
        // On an error, the message is shown and the user stays on the edit screen.
        if(msg != null) {
            targetScreen.showToast(msg);
        } else {

            fragment.showToast("Updated");

            // Refresh clubs in user session
            targetScreen.getUserSession().loadData();
            // The edit screen is popped before moving on, so going back does not return to the
            // form.
            ScreenNavigator.popBackStackSafely(fragment.parentActivity.getSupportFragmentManager());

            // show club here
            if(fragment.allInvitedUsers != null && fragment.allInvitedUsers.size() > 0) {
                fragment.sendInvitesToLocalUsers(fragment.allInvitedUsers, club);
            }
            else {
                ScreenNavigator.showClub((FragmentActivity) fragment.parentActivity, club);
            }
        }
    }
}
