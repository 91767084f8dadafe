/*
 * Loads a user's record off the main thread and then fills the dialog's avatar image on the main
 * thread. doInBackground fetches an access token and then the user through APIServicesHelper. It
 * stores the user in a field and returns null, or returns the error message on APIError.
 * onPostExecute passes that string to onUserLoaded, where a null result means the user field is
 * set. The task reads the dialog's activity and avatarImage fields, so the dialog must already be
 * created.
 */
package com.pelvafen.app.ui.dialog;

import android.os.AsyncTask;
import android.view.View;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.ImageLoader;

class LoadAvatarTask extends AsyncTask<Void, Void, String> {
	/**
	 * Written on the background thread and read in onPostExecute, after the background work has
	 * finished.
	 */
	User user = null;
	final TwoButtonsDialog2 dialog;
	final int userId;

	LoadAvatarTask(TwoButtonsDialog2 dialog, int userId) {
		this.dialog = dialog;
		this.userId = userId;
	}

	protected String doInBackground(Void[] params) {
		return fetchUser(params);
	}
	
	protected void onPostExecute(String result) {
		onUserLoaded(result);
	}

	protected String fetchUser(Void... params) {
		try {
			String token = APIServicesHelper.getAccessToken(this.dialog.activity);
			this.user = APIServicesHelper.getUser(this.dialog.activity, this.userId, token);
			return null;
		} catch (APIError e) {
			Logger.logException(e);
			return e.getMessage();
		}
	}

	protected void onUserLoaded(String result) {
		// On an error message the avatar's visibility is left as the layout set it.
		if(result == null) {
			this.dialog.avatarImage.setVisibility(View.VISIBLE);
			if(this.user.picture != null && this.user.picture.length() > 0) {
				ImageLoader.getInstance(this.dialog.activity).displayImage(this.user.picture, this.dialog.avatarImage);
			} else {
				if(this.user.service_id != null && this.user.service_id.length() > 0) {
					ImageLoader.getInstance(this.dialog.activity).displayImage("http://graph.facebook.com/" + this.user.service_id + "/picture?type=normal", this.dialog.avatarImage);
				} else if("Female".equalsIgnoreCase(this.user.gender)) {
					ImageLoader.setImageResourceSafely(R.drawable.female, this.dialog.avatarImage);
				} else {
					ImageLoader.setImageResourceSafely(R.drawable.male, this.dialog.avatarImage);
				}
			}
		}
	}
}
