/*
 * Checks an email against the server on a background thread, then opens the login screen or
 * reports the error. onPreExecute hides the keyboard and shows the progress panel, doInBackground
 * stores the server's answer in registered, and onPostExecute hides the panel and either shows the
 * error or starts LoginScreen and finishes the splash screen.
 */
package com.pelvafen.app.wahoos;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIErrorAlert;
import com.pelvafen.app.web.APIServicesHelper;

public class CheckAccountTask extends AsyncTask<Void, Void, APIError> {

	final SplashScreen screen;
		
	private boolean registered = false;
	private String email;
	
	@Override
	protected void onPreExecute() {
		AppUtils.hideKeyboard(screen, screen.emailField);
		screen.progressPanel.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected APIError doInBackground(Void... params) {
		APIError error = null;
		try {
			// Only the field is set here; it is read in onPostExecute, which runs after this
			// method returns.
			registered = APIServicesHelper.isEmailAvailable(screen, email);
		} catch (APIError aex) {
			error = aex;
		}
		return error;
	}
	
	public CheckAccountTask(SplashScreen screen, String email) {
		super();
		this.screen = screen;
		this.email = email;
	}

	@Override
	protected void onPostExecute(APIError error) {
		screen.progressPanel.setVisibility(View.GONE);
		if (error != null) {
			if (error instanceof APIErrorAlert) {
				AppUtils.showAlertMessage(screen, error.getMessage());
			} else {
				screen.showMessage(error.getMessage());
			}
		} else {
			Intent intent = new Intent(screen, LoginScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("EMAIL", email);
			// REGISTER_MODE carries the negation of what isEmailAvailable returned.
			intent.putExtra("REGISTER_MODE", !registered);
			screen.startActivity(intent);
			screen.finish();
		}
	}
}
