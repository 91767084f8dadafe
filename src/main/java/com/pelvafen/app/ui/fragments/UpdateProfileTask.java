/*
 * Sends a user profile to the API from one of two forms, with the constructor fixing which one
 * through whichever fragment field it leaves non-null. Each lifecycle callback checks editFragment
 * first and hands off to its edit counterpart, so the two paths never mix. The form values are
 * written into the fragment's currentUser, which the background step then sends with a fresh
 * access token. The background step returns a message or null, and the post-execute step shows it
 * as a toast or treats null as success. On success it publishes the user to App and steps back.
 * The edit path may first upload a photo and store the returned path as the user's picture.
 */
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
 * Saves the completed profile (ProfileCompleteFragment) or the edited one (ProfileEditFragment).
 * The form is copied into the user on the UI thread, the API call runs in the background, and the
 * outcome is reported back on the UI thread.
 */
final class UpdateProfileTask extends AsyncTask<Void, Void, String> {

  /**
   * Null when the task was built for ProfileEditFragment; the callbacks test editFragment before
   * touching this field.
   */
  final ProfileCompleteFragment fragment;
  /**
   * Written only on the background thread and returned from doInBackground, which is how it
   * reaches the post-execute step as its argument; null means success.
   */
  private String error = null;
  /** Set instead of fragment when the task saves ProfileEditFragment's form. */
  final ProfileEditFragment editFragment;
  /**
   * Only set by the edit path, from the fragment's photo_path.
   */
  private File imageFile;

  UpdateProfileTask(ProfileCompleteFragment fragment) {
    this.fragment = fragment;
    this.editFragment = null;
  }

  UpdateProfileTask(ProfileEditFragment fragment) {
    this.fragment = null;
    this.editFragment = fragment;
  }

  /**
   * Runs on the UI thread before the background work, so the view reads here are safe and finish
   * before the API call sees currentUser.
   */
  @Override protected void onPreExecute() {
    if (editFragment != null) {
      onPreExecuteEdit(editFragment);
      return;
    }
    fragment.showProgressDialog("Completing profile...");

    fragment.currentUser.interests = fragment.hobbies.getText().toString();
    fragment.currentUser.favorite_team = fragment.fav_sport_team.getText().toString();
    fragment.currentUser.favorite_item = fragment.fav_wahoo_item.getText().toString();
    // Without a picked location, favorite_location keeps whatever value the user already had.
    if (fragment.selectedLocation != null) {
      // String concatenation turns the numeric id into text, for example 42 becomes "42".
      fragment.currentUser.favorite_location = "" + fragment.selectedLocation.id;
    }

    // Stores each spinner's currently selected item as its text.
    fragment.currentUser.typical_dine = fragment.typical_dine.getSelectedItem().toString();
    fragment.currentUser.dine_in_out = fragment.typical_in_out.getSelectedItem().toString();
    fragment.currentUser.dine_time = fragment.typical_dine_time.getSelectedItem().toString();
    fragment.currentUser.diet_restrictions = fragment.dietary_restrictions.getText().toString();
    fragment.currentUser.organization = fragment.organization_association.getText().toString();
    fragment.currentUser.favorite_drink = fragment.fav_drink.getText().toString();
    ((App) fragment.parentActivity.getApplication()).setCurrentUser(fragment.currentUser);
    fragment.hideKeyboard(fragment.hobbies);
    fragment.hideKeyboard(fragment.fav_sport_team);
    fragment.hideKeyboard(fragment.fav_wahoo_item);
    fragment.hideKeyboard(fragment.dietary_restrictions);
    fragment.hideKeyboard(fragment.organization_association);
    fragment.hideKeyboard(fragment.fav_drink);
  }

  @Override protected String doInBackground(Void... params) {
    if (editFragment != null) {
      return doInBackgroundEdit(editFragment);
    }
    try {
      final String token = APIServicesHelper.getAccessToken(fragment.getActivity());
      APIServicesHelper.updateUserProfile(fragment.getActivity(), fragment.currentUser, token);
    } catch (APIError e) {
      Logger.logException(e);
      error = e.getMessage();
    }
    // Null unless the catch ran, so null signals success downstream.
    return error;
  }

  @Override protected void onPostExecute(final String errorFromPrevStep) {
    if (editFragment != null) {
      onPostExecuteEdit(editFragment, errorFromPrevStep);
      return;
    }
    fragment.closeProgressDialog();

    // The parameter is the value returned by doInBackground.
    if (errorFromPrevStep != null) {
      fragment.showToast(errorFromPrevStep);
    } else {
      // Success
      BaseFragment.isForceUpdate = true;
      fragment.showToast("Profile updated");
      ((App) fragment.parentActivity.getApplication()).setCurrentUser(fragment.currentUser);
      // Leaves the screen only on success, so on failure the form stays open for another try.
      fragment.stepBackFragment();
    }
  }

    private void onPreExecuteEdit(ProfileEditFragment fragment){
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

    private String doInBackgroundEdit(ProfileEditFragment fragment) {

        // Without a chosen photo, the upload is skipped and only the profile update runs.
        if(fragment.photo_path != null){
            imageFile = BaseFragment.imageLoader.getFileFromUri(Uri.parse(fragment.photo_path));

            if(imageFile != null && imageFile.exists()){
                try {
                    S3Helper s3Helper = S3Helper.getInstance();
                    // The resize result is not used; the upload sends whatever imageFile holds
                    // after this call.
                    BaseFragment.imageLoader.resizeImage(imageFile, 640);

                    final String path = s3Helper.uploadFile(imageFile);
                    // A null path leaves currentUser.picture unchanged and sets the
                    // unsupported-upload message.
                    if (path == null)
                        error = fragment.parentActivity.getString(R.string.image_uploading_not_supported);
                    else
                        fragment.currentUser.picture = path;
                } catch (Error err) {
                    // This catch takes Error throwables only, such as an OutOfMemoryError from
                    // resizing, not exceptions.
                    Logger.logException(err);
                    error = fragment.parentActivity.getString(R.string.image_uploading_not_supported);
                }
            }
        }

        // The update runs even after an upload failure, so the text fields are still saved.
        try {
            // update user settings
            final String accessToken = APIServicesHelper.getAccessToken(fragment.getActivity());
            APIServicesHelper.updateUser(fragment.getActivity(), fragment.currentUser, accessToken);
        } catch (final APIError e) {
            Logger.logException(e);
            // An API failure replaces any upload message already held in error.
            error = e.getMessage();
        }

        return error;
    }

    private void onPostExecuteEdit(ProfileEditFragment fragment, final String error) {
        fragment.closeProgressDialog();
        if (error != null) {
            fragment.showToast(error);
        }
        else {
            // Same success handling as the complete-profile path, applied to the edit fragment.
            fragment.isForceUpdate = true;
            fragment.showToast("Profile updated");

            ((App) fragment.parentActivity.getApplication()).setCurrentUser(fragment.currentUser);
            fragment.stepBackFragment();
        }
    }
}
