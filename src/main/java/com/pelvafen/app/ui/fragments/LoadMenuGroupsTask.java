/*
 * Loads the menu groups for a MenuFragment off the UI thread, writes the list directly into the
 * fragment's menuGroups field and then refreshes its grid.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class LoadMenuGroupsTask extends AsyncTask<Void, Void, String> {

	final MenuFragment fragment;

	public LoadMenuGroupsTask(MenuFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.showProgressDialog();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String token = APIServicesHelper
					.getAccessToken(fragment.parentActivity);
			// A groupId above zero loads that group's children; zero or -1 loads the club's root
			// groups.
			if (fragment.groupId > 0) {
				// ~~ above root
				fragment.menuGroups = APIServicesHelper.getMenuGroupsByGroup(
						fragment.parentActivity, fragment.clubId,
						fragment.groupId, token);
			} else {
				// ~~ root
				fragment.menuGroups = APIServicesHelper.getMenuGroups(
						fragment.parentActivity, fragment.clubId, token);
			}
			// Returning null signals success to onPostExecute; an API error returns its message
			// instead, which is shown as a toast while updateUI still runs.
			return null;
		} catch (APIError e) {
			Logger.logException(e);
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		fragment.closeProgressDialog();
		if (result != null) {
			fragment.showToast(result);
		}
		fragment.updateUI();
	}

}
