package com.pelvafen.app.ui.fragments;

import android.net.Uri;
import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.storage.S3Helper;

import java.io.File;

/**
 * Copies the form into currentUser on the UI thread and uploads an optional photo and the user in
 * the background. It returns an error message, or null on success.
 */
final class UpdateProfileTask extends AsyncTask<Void, Void, String> {

    final ProfileEditFragment fragment;
    private String error = null;
    private File imageFile;

    UpdateProfileTask(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute(){
        // The views are read here because widgets must be accessed on the main thread. currentUser
        // is changed before the request, so it keeps the edited values even if the update fails.
        fragment.showProgressDialog("Updating profile...");

        // update user settings
        fragment.currentUser.first_name = fragment.first_name.getText().toString();
        fragment.currentUser.last_name = fragment.last_name.getText().toString();
        fragment.currentUser.location = fragment.location.getText().toString();
        fragment.currentUser.email = fragment.email.getText().toString();

        fragment.hideKeyboard(fragment.first_name);
        fragment.hideKeyboard(fragment.last_name);
        fragment.hideKeyboard(fragment.location);
        fragment.hideKeyboard(fragment.email);
    }

    protected String doInBackground(final Void... args) {

        // The image is resized to 640 before upload. An Error thrown here, such as running out of
        // memory, is logged and reported, but the profile update below still runs with the old
        // picture.
        if(fragment.photo_path != null){
            imageFile = BaseFragment.imageLoader.getFileFromUri(Uri.parse(fragment.photo_path));

            if(imageFile != null && imageFile.exists()){
                try {
                    S3Helper s3Helper = S3Helper.getInstance();
                    BaseFragment.imageLoader.resizeImage(imageFile, 640);

                    final String path = s3Helper.uploadFile(imageFile);
                    fragment.currentUser.picture = path;
                } catch (Error err) {
                    Logger.logException(err);
                    error = fragment.parentActivity.getString(R.string.image_uploading_not_supported);
                }
            }
        }

        // This runs even after an image failure. An API error message replaces any image error.
        try {
            // update user settings
            final String accessToken = APIServicesHelper.getAccessToken(fragment.getActivity());
            APIServicesHelper.updateUser(fragment.getActivity(), fragment.currentUser, accessToken);
        } catch (final APIError e) {
            Logger.logException(e);
            error = e.getMessage();
        }

        return error;
    }

    @Override
    protected void onPostExecute(final String error) {
        fragment.closeProgressDialog();
        if (error != null) {
            fragment.showToast(error);
        }
        else {
            // Only on success is the user stored in App and the screen popped.
            fragment.isForceUpdate = true;
            fragment.showToast("Profile updated");

            ((App) fragment.parentActivity.getApplication()).setCurrentUser(fragment.currentUser);
            fragment.stepBackFragment();
        }
    }
}
