/*
 * Reloads the current user from the server on a background thread and stores it in the App,
 * replacing the cached user. On an APIError the error is logged and the cached user stays as it
 * was. The returned string is that error text, or null on success.
 */
package com.pelvafen.app.ui;

import android.os.AsyncTask;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

class ProfileRefreshTask extends AsyncTask<Void, Void, String> {
	final ClubScreen screen;
	
	ProfileRefreshTask(ClubScreen screen) {
		this.screen = screen;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return refreshProfile(params);
	}
	
	protected String refreshProfile(Void... params) {
		String resultMessage = null;

		try {
			final String accessToken = APIServicesHelper.getAccessToken(screen);
			
			// reload the current user from the server
			User updatedUser = APIServicesHelper.getCurrentUser(screen, accessToken);
			
			App app = (App)screen.getApplication();
			app.setCurrentUser(updatedUser);
		} catch (APIError ex) {
			Logger.logException(ex);
			resultMessage = ex.getMessage();
		}

		return resultMessage;
	}
}
