/*
 * Logs the user out. On a worker thread it marks notifications read and logs the device out on the
 * server, then wipes local state. Back on the UI thread it opens the splash screen and finishes
 * the current activity. The returned string is the server's error message, or null when both calls
 * succeeded.
 */
package com.pelvafen.app.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;

import com.pelvafen.app.social.facebook.FacebookHelper;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.wahoos.SplashScreen;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.push.PushNotifications;

import java.util.ArrayList;
import java.util.Calendar;

class LogOutTask extends AsyncTask<Void, Void, String> {

	final SettingsFragment	fragment;

	LogOutTask(SettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.logging_out));
	}

	@Override
	protected String doInBackground(Void... params) {
		long timeStamp = Calendar.getInstance().getTimeInMillis();
		String error = null;
		try {
			String authToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
			// -1L is passed as the notification id with the token. If this call throws,
			// deviceLogout is skipped and only this error message is kept.
			APIServicesHelper.markNotificationAsRead(fragment.parentActivity, -1L, authToken);

			APIServicesHelper.deviceLogout(fragment.parentActivity, authToken);
		} catch (APIError e) {
			error = e.getMessage();
		}

		// the list of earlier users survives clearing the preferences
		ArrayList<String> oldUsers = AppPrefs.getOldUsers(fragment.parentActivity);
		// An APIError thrown above does not skip the local cleanup steps, and onPostExecute
		// still moves to the splash screen.
		FacebookHelper.logOut2();
		AppPrefs.clearPreferences(fragment.parentActivity);
		// markFirstLaunch and setOldUsers come after clearPreferences, so the clearing does not
		// remove what they write.
		AppPrefs.markFirstLaunch(fragment.parentActivity);
		PushNotifications.cancel(fragment.parentActivity);
		AppPrefs.setOldUsers(fragment.parentActivity, oldUsers);
		((App) fragment.parentActivity.getApplication()).clearSession();
		return error;
	}

	@Override
	protected void onPostExecute(String result) {
		fragment.closeProgressDialog();
		// Unlike the other tasks, this toasts even an empty message. Navigation to the splash
		// screen happens with or without an error.
		if (result != null) {
			fragment.showToast(result);
		}
		Intent intent = new Intent(fragment.parentActivity, SplashScreen.class);
		fragment.parentActivity.startActivity(intent);
		fragment.parentActivity.finish();
	}

}
