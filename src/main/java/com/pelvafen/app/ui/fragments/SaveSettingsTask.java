/*
 * Sends the fragment's edited settings to the server on a worker thread and reports the outcome
 * with a toast. It fetches the channel list and then posts the settings, both with one access
 * token, and logs how long the two calls took together. It returns null on success or the APIError
 * message on failure.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

class SaveSettingsTask extends AsyncTask<Void, Void, String> {

	final SettingsFragment	fragment;

	SaveSettingsTask(SettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.saving));
	}

	@Override
	protected String doInBackground(Void... params) {
		try {

			long startTime = System.currentTimeMillis();

			String authToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
			APIServicesHelper.getChannels(fragment.parentActivity, authToken);
			// The settings object sent is the one the checkbox listeners have been editing, read
			// at this point on the worker thread.
			APIServicesHelper.updateSettings(fragment.parentActivity, fragment.settings, authToken);

			long stopTime = System.currentTimeMillis();

			Logger.logDebug("pelvafen", "Save settings and re-subscribe channels takes: " + (stopTime - startTime) + " msec");

			return null;
		} catch (APIError e) {
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		fragment.closeProgressDialog();
		// A null or empty result counts as success, so the saved confirmation is shown in both
		// cases.
		if (result != null && result.length() > 0) {
			fragment.showToast(result);
		}
		else {
			fragment.showToast(R.string.settings_saved);
		}
	}

}
