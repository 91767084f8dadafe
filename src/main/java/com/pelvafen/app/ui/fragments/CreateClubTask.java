/*
 * Creates a club on the server in the background. It first uploads a newly chosen photo if the
 * fragment has one, then creates the club and reloads the app's club list. Back on the main thread
 * it either continues to the invite step with the created club or returns to Home.
 */
package com.pelvafen.app.ui.fragments;

import android.net.Uri;
import android.os.AsyncTask;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.storage.S3Helper;

import java.io.File;

public class CreateClubTask extends AsyncTask<Void, Void, String> {

    final ClubEditFragment fragment;

    private String error = null;
    private Club club;
    private ClubScreen targetScreen;
    private Club clubCreated;


    public CreateClubTask(ClubEditFragment fragment, ClubScreen targetScreen, Club club) {
        this.fragment = fragment;
        this.targetScreen = targetScreen;
        this.club = club;
    }


    @Override
    protected void onPreExecute() {
        fragment.showProgressDialog(targetScreen.getString(R.string.creating));
    }


    /**
     * Returns null on success, or a message for the toast in onPostExecute.
     */
    @Override
    protected String doInBackground(Void... args) {

        // The upload runs only when a photo was picked and its file exists. The image is resized
        // to 640 before upload, and a null URL ends the task with a message before any club is
        // created.
        if(fragment.photo_url != null) {
            File imageFile = fragment.imageLoader.getFileFromUri(Uri.parse(fragment.photo_url));
            if(imageFile != null && imageFile.exists()) {

                try {

                    S3Helper s3 = S3Helper.getInstance();
                    fragment.imageLoader.resizeImage(imageFile, 640);
                    String image_url = s3.uploadFile(imageFile);
                    if (image_url == null)
                        return fragment.parentActivity.getString(R.string.image_uploading_not_supported);
                    club.image = image_url;

                } catch (Error e){
                    Logger.logException(e);
                    return fragment.parentActivity.getString(R.string.image_uploading_not_supported);
                }

            }
        }

        try {

            String token = APIServicesHelper.getAccessToken(targetScreen);
            clubCreated = APIServicesHelper.createClub(targetScreen, club, token);

            // The club list is fetched again only when creation returned a club.
            if (clubCreated != null) {
                ((App) targetScreen.getApplication()).setClubs(APIServicesHelper.getClubs(targetScreen, token));
            }

        } catch (Exception e) {
            Logger.logException(e);
            error = e.getMessage();
        }

        return error;
    }


    @Override
    protected void onPostExecute(String msg) {

        // photo_url is cleared on both success and failure, so a later submit does not upload the
        // same photo again.
        fragment.photo_url = null;
        fragment.closeProgressDialog();
        if (msg != null) targetScreen.showToast(msg);

        if (clubCreated != null) {
            // Refresh clubs in user session
            targetScreen.getUserSession().loadData();
            // The server's returned club is passed on, so the invites use the new club's id rather
            // than the local draft's.
            fragment.sendInvitesToLocalUsers(fragment.allInvitedUsers, clubCreated);
        } else {
            targetScreen.getDrawer().onMenuSelected("Home");
        }
    }
}
