/*
 * Checks on a background thread whether the installed app version is below the minimum that the
 * server reports. On the UI thread it then shows either the error message or, if the version is
 * too old, an update dialog, and in every case it marks the screen's version as checked.
 */
package com.pelvafen.app.wahoos;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIServicesHelper;

public class MainScreenCheckTask extends AsyncTask<Void, Void, String> {

	final MainScreen screen;
	private boolean belowThreshold = false;

	public MainScreenCheckTask(MainScreen screen) {
		this.screen = screen;
	}

	@Override
	protected String doInBackground(Void... params) {
		return checkThreshold(params);
	}

	protected String checkThreshold(Void... params) {
		String error_message = null;

		try {
			float threshold = APIServicesHelper.getAppVersion();

			float versionCode = Float.parseFloat(AppUtils
					.getVersionCode((Context) screen));
			// The version code is scaled down by 10000 to compare with the server's float. For
			// example, code 10203 becomes 1.0203, which is below a threshold of 1.1 and leads to
			// the update dialog.
			versionCode = versionCode / 10000;

			if (versionCode < threshold) {
				belowThreshold = true;
			} else {
				belowThreshold = false;
			}
		} catch (Exception e) {
			// Any failure, including a version code that is not a number, becomes the returned
			// error message.
			Logger.logException(e);
			error_message = e.getMessage();
		}

		return error_message;
	}

	@Override
	protected void onPostExecute(final String error_message) {
		showResult(error_message);
	}

	protected void showResult(String error_message) {
		screen.versionChecked = true;

		if (error_message != null) {
			screen.showMessage(error_message);
		} else {
			if (belowThreshold) {
				AppUtils.showUpdateDialog(screen);
			}
		}
	}
}
