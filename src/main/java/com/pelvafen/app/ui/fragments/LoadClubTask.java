/*
 * Fetches the club with the fragment's currentClubId in the background and stores it in
 * fragment.currentClub. Then, on the UI thread, it closes the progress dialog and calls
 * updateClubInfo.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIServicesHelper;

public class LoadClubTask extends AsyncTask<Void, Void, String> {

	private final ClubSocialFragment fragment;
	
	private String error = null;
	
	public LoadClubTask(ClubSocialFragment clubSocialFragment) {
		super();
		this.fragment = clubSocialFragment;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {
		if(fragment.currentClubId > 0) {
			try {
				String token = APIServicesHelper.getAccessToken(fragment.parentActivity);				
				fragment.currentClub = APIServicesHelper.getClub(fragment.parentActivity, fragment.currentClubId, token);
			} catch (Exception e) {
				Logger.logException(e);
				error = e.getMessage();
			}
		}
		return error;
	}

	@Override
	protected void onPostExecute(String result) {
		fragment.closeProgressDialog();
		
		// Runs whether or not loading failed; the error result is not shown.
		fragment.updateClubInfo();
	}
}
