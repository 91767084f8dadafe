/*
 * Fetches the user's settings from the server on a worker thread for the SettingsFragment that
 * started it. A progress dialog opens first, and the fetched object is stored in the fragment's
 * settings field and in the App. onPostExecute then closes the dialog, toasts any error text and
 * copies the settings into the checkboxes.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

class LoadSettingsTask extends AsyncTask<Void, Void, String> {

	final SettingsFragment	fragment;

	LoadSettingsTask(SettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String authToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
			// If the server returns null, the fragment's settings also become null, so updateUI
			// leaves the checkboxes as they were and the listeners ignore changes.
			fragment.settings = APIServicesHelper.getSettings(fragment.parentActivity, authToken);
			if (fragment.settings != null) {
				((App) fragment.parentActivity.getApplication()).setSettings(fragment.settings);
			}
			return null;
		} catch (APIError e) {
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		fragment.closeProgressDialog();
		if (result != null && result.length() > 0) {
			fragment.showToast(result);
		}
		fragment.updateUI();
	}

}
