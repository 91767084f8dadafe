package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * Saves the edited profile. The form is copied into the user on the UI thread, the API call runs
 * in the background, and the outcome is reported back on the UI thread.
 */
final class UpdateProfileTask extends AsyncTask<Void, Void, String> {

  final ProfileCompleteFragment fragment;
  private String error = null;

  UpdateProfileTask(ProfileCompleteFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The form is read here, before doInBackground, because widgets may only be touched on the UI
   * thread.
   */
  @Override protected void onPreExecute() {
    fragment.showProgressDialog("Completing profile...");

    fragment.currentUser.interests = fragment.hobbies.getText().toString();
    fragment.currentUser.favorite_team = fragment.fav_sport_team.getText().toString();
    fragment.currentUser.favorite_item = fragment.fav_wahoo_item.getText().toString();
    // favorite_location only changes if a location was picked this time; otherwise the stored
    // value is kept.
    if (fragment.selectedLocation != null) {
      fragment.currentUser.favorite_location = "" + fragment.selectedLocation.id;
    }

    // Whatever spinner text is shown is stored, including the placeholder at position 0.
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

  /**
   * Returns null on success or the APIError message. Only APIError is caught; other exceptions
   * reach the AsyncTask as usual.
   */
  @Override protected String doInBackground(Void... params) {
    try {
      final String token = APIServicesHelper.getAccessToken(fragment.getActivity());
      APIServicesHelper.updateUserProfile(fragment.getActivity(), fragment.currentUser, token);
    } catch (APIError e) {
      Logger.logException(e);
      error = e.getMessage();
    }
    return error;
  }

  @Override protected void onPostExecute(final String errorFromPrevStep) {
    fragment.closeProgressDialog();

    if (errorFromPrevStep != null) {
      fragment.showToast(errorFromPrevStep);
    } else {
      // Success
      BaseFragment.isForceUpdate = true;
      fragment.showToast("Profile updated");
      ((App) fragment.parentActivity.getApplication()).setCurrentUser(fragment.currentUser);
      fragment.stepBackFragment();
    }
  }
}
