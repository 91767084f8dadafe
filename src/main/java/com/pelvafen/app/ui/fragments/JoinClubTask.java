/*
 * Adds the current user to the fragment's club on a background thread, then refreshes the app's
 * club list and current user. doInBackground returns an error message or null. onPostExecute shows
 * that message, or on null shows "Done", reloads session data and steps back to the previous
 * screen.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

class JoinClubTask extends AsyncTask<Void, Void, String> {

	private final ClubSocialFragment fragment;

	private JoinClubTask(ClubSocialFragment baseFragment) {
		super();
		this.fragment = baseFragment;
	}

	@Override
	protected String doInBackground(Void... params) {
		// A missing club, or an id of 0 or less, returns null before any request is made.
		if (fragment.currentClub == null || fragment.currentClub.id <= 0)
			return null;

		try {
			String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
			APIServicesHelper.addClubMember(fragment.parentActivity, fragment.currentClub.id, token);

			// These are fetched after adding the member, so the stored user and club list reflect
			// the new membership.
			User u = APIServicesHelper.getCurrentUser(fragment.parentActivity, token);

			((App) fragment.parentActivity.getApplication()).setClubs(APIServicesHelper.getClubs(fragment.parentActivity,
					token));
			((App) fragment.parentActivity.getApplication()).setCurrentUser(u);
		} catch (APIError e) {
			String error = e.getMessage();
			return error;
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			fragment.showToast(result);
		} else {
			fragment.showToast("Done", Toast.LENGTH_SHORT);
			fragment.parentActivity.getUserSession().loadData();
			fragment.stepBackFragment();
		}
	}
}
